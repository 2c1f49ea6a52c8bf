/*
 * Turns the reply to an add-to-friends call into an event triple: the name addToFriendListStatus,
 * a Boolean success flag and the error code.
 */
package com.fenritor.pca.datamodel.multicall.parser;

import com.fenritor.pca.datamodel.parsers.BaseImplementation;

import org.json.JSONObject;

public class MulticallAddToMyFriendListParser extends BaseImplementation {

	private String accId;

	public MulticallAddToMyFriendListParser(String accId) {
		this.accId = accId;
	}

	public Object parse(JSONObject jsonObject) {
		super.parse(jsonObject);

		boolean result = false;
		// Success is true only when error is 0; any other code gives false.
		if (error == 0) {
			result = true;
		}

		return new Object[] { "addToFriendListStatus", new Boolean(result), new Integer(error) };
	}

}
