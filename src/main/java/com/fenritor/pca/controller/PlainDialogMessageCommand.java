/*
 * Expects an Object array body with the message text at index 0 and a Long room id at index 1; a
 * null id fails on unboxing. The call takes the room id first.
 */
package com.fenritor.pca.controller;

import com.fenritor.pca.datamodel.util.RequestMaker;

import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.command.SimpleCommand;

public class PlainDialogMessageCommand extends SimpleCommand {

	@Override
	public void execute(INotification notification) {
		Object[] temp = (Object[])notification.getBody();
		String message = (String)temp[0];
		final long roomId = (Long)temp[1];
		RequestMaker.getInstance().plainDialogMessage(roomId, message);
	}

}
