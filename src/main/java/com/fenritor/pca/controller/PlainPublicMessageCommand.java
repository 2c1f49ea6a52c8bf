/*
 * Expects an Object array body with the message at index 0 and a Long room id at index 1, and
 * sends them to the request maker as a public message, room id first.
 */
package com.fenritor.pca.controller;

import com.fenritor.pca.datamodel.util.RequestMaker;

import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.command.SimpleCommand;

public class PlainPublicMessageCommand extends SimpleCommand {

	@Override
	public void execute(INotification notification) {
		Object[] temp = (Object[])notification.getBody();
		String message = (String)temp[0];
		long roomId = (Long)temp[1];
		RequestMaker.getInstance().plainPublicMessage(roomId, message);
	}
}
