/*
 * Turns a vote reply into a voteStatus event whose boolean is true exactly when error is 0; the
 * response body is not read beyond super.parse.
 */
package com.fenritor.pca.datamodel.multicall.parser;

import com.fenritor.pca.datamodel.parsers.BaseImplementation;

import org.json.JSONObject;

public class MulticallProfileVoteParser extends BaseImplementation {
	@Override
	public Object parse(JSONObject jobj) {
		super.parse(jobj);
		boolean result = false;
		
		if (error == 0)
			result = true;
		
		return new Object[] {"voteStatus", result, error}; 
	}
}
