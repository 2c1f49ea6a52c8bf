/*
 * Expects the body to be an Object array holding the email at index 0 and the password at index 1,
 * and passes both to the request maker's login call.
 */
package com.fenritor.pca.controller;

import com.fenritor.pca.datamodel.util.RequestMaker;

import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.command.SimpleCommand;

public class LoginCommand extends SimpleCommand {

	@Override
	public void execute(INotification notification) {
		Object[] temp = (Object[])notification.getBody();
		String email = (String)temp[0];
		String password = (String)temp[1];
		RequestMaker.getInstance().login(email, password);
	}

}
