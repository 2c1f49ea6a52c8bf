/*
 * When executed, only writes a log line under the BANNER tag; it sends no request and does not
 * read the notification.
 */
package com.fenritor.pca.controller;

import com.fenritor.pca.utils.PCAUtils;

import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.command.SimpleCommand;

public class BannerStateCommand extends SimpleCommand {

	@Override
	public void execute(INotification notification) {
		PCAUtils.log("BANNER"," call getBanner from the command");
	}
}
