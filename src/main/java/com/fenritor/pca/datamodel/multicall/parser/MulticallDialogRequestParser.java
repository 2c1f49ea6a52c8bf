/*
 * Handles the reply to sending a dialog request, reporting data.requestId as a Long.
 */
package com.fenritor.pca.datamodel.multicall.parser;

import com.fenritor.pca.datamodel.parsers.BaseImplementation;
import com.fenritor.pca.datamodel.util.DataParser;

import org.json.JSONObject;

public class MulticallDialogRequestParser extends BaseImplementation {

	private String toAccId;

	public MulticallDialogRequestParser(String toAccId) {
		this.toAccId = toAccId;
	}

	public Object parse(JSONObject section) {
		super.parse(section);
		// Stays 0 when error is nonzero or data or requestId cannot be read, so a 0 id covers both
		// cases.
		long l_requestId = 0;
		if(error==0){
			try{
				l_requestId = DataParser.getLong(section.getJSONObject("data"), "requestId");
			}catch(Exception e){}
		}
		return new Object[]{"dialogRequestSendStatus", new Long(l_requestId), error};
	}
}
