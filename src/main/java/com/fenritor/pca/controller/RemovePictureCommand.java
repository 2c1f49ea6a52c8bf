/*
 * Forwards the notification body, cast to a String picture identifier, to RequestMaker's
 * removePicture; a non-String body throws ClassCastException.
 */
package com.fenritor.pca.controller;

import com.fenritor.pca.datamodel.util.RequestMaker;

import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.command.SimpleCommand;

public class RemovePictureCommand extends SimpleCommand {

	@Override
	public void execute(INotification notification) {
		RequestMaker.getInstance().removePicture((String) notification.getBody());
	}

}
