/*
 * Hands the notification's String body to the request maker's dialogCancel call; the body is cast
 * without any check.
 */
package com.fenritor.pca.controller;

import com.fenritor.pca.datamodel.util.RequestMaker;

import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.command.SimpleCommand;

public class DialogCancelCommand extends SimpleCommand {

	@Override
	public void execute(INotification notification) {
		RequestMaker.getInstance().dialogCancel((String)notification.getBody());
	}
}
