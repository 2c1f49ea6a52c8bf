/*
 * Reads an account id String from the notification body and passes it to the request maker's
 * pingProfile call.
 */
package com.fenritor.pca.controller;

import com.fenritor.pca.datamodel.util.RequestMaker;

import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.command.SimpleCommand;

public class PingProfileCommand extends SimpleCommand {

	@Override
	public void execute(INotification notification) {
		final String accId = (String)notification.getBody();
		RequestMaker.getInstance().pingProfile(accId);
	}

}
