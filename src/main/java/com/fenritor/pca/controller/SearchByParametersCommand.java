/*
 * Unpacks a search body (age, sex, with-content flag, city and an optional online-only flag) and
 * sends it to RequestMaker's searchByParams.
 */
package com.fenritor.pca.controller;

import com.fenritor.pca.datamodel.util.RequestMaker;

import org.puremvc.java.interfaces.INotification;
import org.puremvc.java.patterns.command.SimpleCommand;

public class SearchByParametersCommand extends SimpleCommand {

	@Override
	public void execute(INotification notification) {
		
		Object[] temp = (Object[]) notification.getBody();
		String age = (String) temp[0];
		String sex = (String) temp[1];
		boolean withcontent = (Boolean) temp[2];
		String city = (String) temp[3];
		boolean onlineOnly = false;
		// A four-element array, a null slot or a non-Boolean value all throw here and are caught,
		// so onlineOnly stays false.
		try {
			onlineOnly = (Boolean) temp[4];
		} catch (Exception ex) {
			// keep the default when the flag is missing
		}
		
		RequestMaker.getInstance().searchByParams(age, sex, withcontent, city, onlineOnly);
	}

}
