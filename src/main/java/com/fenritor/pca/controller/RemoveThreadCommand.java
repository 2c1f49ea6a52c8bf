/*
 * Forwards the notification body, cast to a String thread identifier, to RequestMaker's
 * removeThread; a non-String body throws ClassCastException.
 */
package com.fenritor.pca.controller;

import com.fenritor.pca.datamodel.util.RequestMaker;

import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.command.SimpleCommand;

public class RemoveThreadCommand extends SimpleCommand {

	@Override
	public void execute(INotification notification) {
		RequestMaker.getInstance().removeThread((String) notification.getBody());
	}

}
