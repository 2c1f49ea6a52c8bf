/*
 * Expects an Object array body with the message at index 0, a Long room id at index 1 and a
 * recipient account id at index 2. The request maker receives them reordered as room, recipient,
 * message.
 */
package com.fenritor.pca.controller;

import com.fenritor.pca.datamodel.util.RequestMaker;

import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.command.SimpleCommand;

public class PlainPrivateMessageCommand extends SimpleCommand {

	@Override
	public void execute(INotification notification) {
		Object[] temp = (Object[])notification.getBody();
		String message = (String)temp[0];
		long roomId = (Long)temp[1];
		final String toAccId = (String)temp[2];
		RequestMaker.getInstance().plainPrivateMessage(roomId, toAccId, message);
	}
}
