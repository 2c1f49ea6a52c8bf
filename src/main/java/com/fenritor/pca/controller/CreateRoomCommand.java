/*
 * Reads the room name from the notification body as a String and asks the request maker to create
 * that room.
 */
package com.fenritor.pca.controller;

import com.fenritor.pca.datamodel.util.RequestMaker;

import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.command.SimpleCommand;

public class CreateRoomCommand extends SimpleCommand {

	@Override
	public void execute(INotification notification) {
		String roomName = (String)notification.getBody();
		RequestMaker.getInstance().createRoom(roomName);
	}

}
