/*
 * Passes the notification's Long body to the request maker's leaveDialog call; a non-Long body
 * throws on the cast.
 */
package com.fenritor.pca.controller;

import com.fenritor.pca.datamodel.util.RequestMaker;

import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.command.SimpleCommand;

public class LeaveDialogCommand extends SimpleCommand {

	@Override
	public void execute(INotification notification) {
		RequestMaker.getInstance().leaveDialog((Long)notification.getBody());
		
	}
}
