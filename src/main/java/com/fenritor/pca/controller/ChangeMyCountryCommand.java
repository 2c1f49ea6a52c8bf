/*
 * Passes the notification body, which must be a String, to the request maker's myCountry call; any
 * other body type fails the cast.
 */
package com.fenritor.pca.controller;

import com.fenritor.pca.datamodel.util.RequestMaker;

import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.command.SimpleCommand;

public class ChangeMyCountryCommand extends SimpleCommand {

	@Override
	public void execute(INotification notification) {
		RequestMaker.getInstance().myCountry((String)notification.getBody());
	}
}
