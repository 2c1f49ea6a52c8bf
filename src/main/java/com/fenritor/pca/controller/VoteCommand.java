package com.fenritor.pca.controller;

import com.fenritor.pca.datamodel.util.RequestMaker;

import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.command.SimpleCommand;

public class VoteCommand extends SimpleCommand {

	@Override
	public void execute(INotification notification) {
		// The body is the account id, then the rating as an Integer. A null rating throws when it
		// is unboxed.
		Object[] temp = (Object[]) notification.getBody();
		String accId = (String) temp[0];
		int rating = (Integer) temp[1];
		RequestMaker.getInstance().setRating(accId, rating);
	}
}
