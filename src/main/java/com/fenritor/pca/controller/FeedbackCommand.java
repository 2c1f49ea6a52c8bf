/*
 * Forwards the notification's String body to the request maker's feedback call; the cast is
 * unchecked.
 */
package com.fenritor.pca.controller;

import com.fenritor.pca.datamodel.util.RequestMaker;

import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.command.SimpleCommand;

public class FeedbackCommand extends SimpleCommand {

	@Override
	public void execute(INotification notification) {
		RequestMaker.getInstance().feedback((String)notification.getBody());
	}
}
