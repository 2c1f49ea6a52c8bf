/*
 * Takes a Long room id from the notification body and passes it to the request maker's enterRoom
 * call.
 */
package com.fenritor.pca.controller;

import com.fenritor.pca.datamodel.util.RequestMaker;

import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.command.SimpleCommand;

public class EnterRoomCommand extends SimpleCommand {

	@Override
	public void execute(INotification notification) {
		Long id = (Long)notification.getBody();
		RequestMaker.getInstance().enterRoom(id);
	}

}
