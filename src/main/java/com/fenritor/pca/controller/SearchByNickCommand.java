/*
 * Passes the notification body, cast to a String nick, to RequestMaker's searchByNick; a
 * non-String body throws ClassCastException.
 */
package com.fenritor.pca.controller;

import com.fenritor.pca.datamodel.util.RequestMaker;

import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.command.SimpleCommand;

public class SearchByNickCommand extends SimpleCommand {

	@Override
	public void execute(INotification notification) {
		RequestMaker.getInstance().searchByNick((String) notification.getBody());
	}
}
