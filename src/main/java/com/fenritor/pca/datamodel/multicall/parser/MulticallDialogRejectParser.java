/*
 * Handles the reply to rejecting a dialog request; the reported Boolean is data.method, read only
 * when error is zero, and false otherwise.
 */
package com.fenritor.pca.datamodel.multicall.parser;

import com.fenritor.pca.datamodel.ChatData;
import com.fenritor.pca.datamodel.parsers.BaseImplementation;
import com.fenritor.pca.datamodel.util.DataParser;

import org.json.JSONObject;

public class MulticallDialogRejectParser extends BaseImplementation {

	private String fromAccId;

	public MulticallDialogRejectParser(String fromAccId) {
		this.fromAccId = fromAccId;
	}

	public Object parse(JSONObject section) {
		super.parse(section);
		boolean result = false;
		if(error==0){
			try{
				result = DataParser.getBoolean(section.getJSONObject("data"), "method");
			}catch(Exception e){}
		}
		// Both calls run whatever the outcome: the one request is removed, then the whole incoming
		// request list is cleared.
		ChatData.getInstance().removeInDialogRequest(fromAccId);
		ChatData.getInstance().clearDialogRequestsIn();
		return new Object[]{ "rejectDialogRequestStatus", new Boolean(result), error };
	}
}
