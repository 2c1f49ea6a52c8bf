/*
 * Passes the Long body of the notification to the request maker's leaveRoom call; a non-Long body
 * throws on the cast.
 */
package com.fenritor.pca.controller;

import com.fenritor.pca.datamodel.util.RequestMaker;

import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.command.SimpleCommand;

public class LeaveRoomCommand extends SimpleCommand {

	@Override
	public void execute(INotification notification) {
		RequestMaker.getInstance().leaveRoom((Long)notification.getBody());
	}

}
