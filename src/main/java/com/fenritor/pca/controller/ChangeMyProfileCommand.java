/*
 * Sends the MyProfile carried in the notification body through the request maker's myProfile call;
 * a body of another type throws ClassCastException.
 */
package com.fenritor.pca.controller;

import com.fenritor.pca.datamodel.chat.MyProfile;
import com.fenritor.pca.datamodel.util.RequestMaker;

import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.command.SimpleCommand;

public class ChangeMyProfileCommand extends SimpleCommand {

	@Override
	public void execute(INotification notification) {
		RequestMaker.getInstance().myProfile((MyProfile)notification.getBody());
	}
}
