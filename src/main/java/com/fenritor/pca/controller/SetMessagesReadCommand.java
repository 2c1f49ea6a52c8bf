/*
 * Passes the String notification body to RequestMaker's setMessageRead, so the server marks those
 * messages as read.
 */
package com.fenritor.pca.controller;

import com.fenritor.pca.datamodel.util.RequestMaker;

import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.command.SimpleCommand;

public class SetMessagesReadCommand extends SimpleCommand {

	@Override
	public void execute(INotification notification) {
		RequestMaker.getInstance().setMessageRead((String) notification.getBody());
	}

}
