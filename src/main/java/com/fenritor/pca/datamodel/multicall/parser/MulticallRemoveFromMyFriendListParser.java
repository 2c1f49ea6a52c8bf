/*
 * Reports a removeFromFriendListStatus event whose boolean is true exactly when error is 0; the
 * response is only passed to super.parse and not otherwise read.
 */
package com.fenritor.pca.datamodel.multicall.parser;

import com.fenritor.pca.datamodel.parsers.BaseImplementation;

import org.json.JSONObject;

public class MulticallRemoveFromMyFriendListParser extends BaseImplementation {
	private String accId;
	
	public MulticallRemoveFromMyFriendListParser(String accId) {
		super();
		this.accId = accId;
	}	
	
	@Override
	public Object parse(JSONObject jobj) {
		super.parse(jobj);
		boolean result = false;
		
		if (error == 0) { 
			result = true;
		}
		
		return new Object[] {"removeFromFriendListStatus", new Boolean(result), error};

	}
}
