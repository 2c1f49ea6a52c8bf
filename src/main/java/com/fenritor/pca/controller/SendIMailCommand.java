/*
 * Sends an internal mail through RequestMaker, taking the message text and the recipient from a
 * two-element body.
 */
package com.fenritor.pca.controller;

import com.fenritor.pca.datamodel.util.RequestMaker;

import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.command.SimpleCommand;

public class SendIMailCommand extends SimpleCommand {

	@Override
	public void execute(INotification notification) {
		Object[] temp = (Object[]) notification.getBody();
		String message = (String) temp[0];
		String to = (String) temp[1];
		// The body holds the message first and the recipient second, but iMailMessage takes the
		// recipient first.
		RequestMaker.getInstance().iMailMessage(to, message);
	}

}
