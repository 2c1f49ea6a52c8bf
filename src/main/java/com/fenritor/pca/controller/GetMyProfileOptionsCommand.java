/*
 * Calls the request maker's getMyProfileOptions without arguments; nothing is read from the
 * notification.
 */
package com.fenritor.pca.controller;

import com.fenritor.pca.datamodel.util.RequestMaker;

import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.command.SimpleCommand;

public class GetMyProfileOptionsCommand extends SimpleCommand {

	@Override
	public void execute(INotification notification) {
		RequestMaker.getInstance().getMyProfileOptions();
	}

}
