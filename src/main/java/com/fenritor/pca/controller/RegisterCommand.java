/*
 * Unpacks a registration body and hands it to the RequestMaker singleton; the body is an Object
 * array of email, password, nick, gender and birthday, in that order.
 */
package com.fenritor.pca.controller;

import com.fenritor.pca.datamodel.util.RequestMaker;

import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.command.SimpleCommand;

public class RegisterCommand extends SimpleCommand {

	@Override
	public void execute(INotification notification) {
		Object[] temp = (Object[]) notification.getBody();
		String email = (String) temp[0];
		String password = (String) temp[1];
		String nick = (String) temp[2];
		String gender = (String) temp[3];
		// A null birthday fails on unboxing, and a wrong element type fails with
		// ClassCastException.
		long birthdayUnixTime = (Long) temp[4];
		RequestMaker.getInstance().register(email, password, nick, gender, birthdayUnixTime);
	}
}
