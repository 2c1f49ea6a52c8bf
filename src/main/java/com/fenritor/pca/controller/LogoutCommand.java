/*
 * Calls the request maker's logout with no arguments; the notification and its body are not read.
 */
package com.fenritor.pca.controller;

import com.fenritor.pca.datamodel.util.RequestMaker;

import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.command.SimpleCommand;

public class LogoutCommand extends SimpleCommand {
	@Override
	public void execute(INotification notification) {
		RequestMaker.getInstance().logout();
	}
}
