/*
 * Passes the notification's String body to the request maker's dialogRequestReject call; a body of
 * another type fails the cast.
 */
package com.fenritor.pca.controller;

import com.fenritor.pca.datamodel.util.RequestMaker;

import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.command.SimpleCommand;

public class DialogRequestRejectCommand extends SimpleCommand {

	@Override
	public void execute(INotification notification) {
		RequestMaker.getInstance().dialogRequestReject((String)notification.getBody());
	}
}
