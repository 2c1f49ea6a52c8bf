/*
 * Asks RequestMaker to send a restore-password email to the address carried as the String
 * notification body.
 */
package com.fenritor.pca.controller;

import com.fenritor.pca.datamodel.util.RequestMaker;

import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.command.SimpleCommand;

public class SendRestorePasswordEmailCommand extends SimpleCommand {

	@Override
	public void execute(INotification notification) {
		String email = (String) notification.getBody();
		RequestMaker.getInstance().sendRestorePasswordEmail(email);
	}
}
