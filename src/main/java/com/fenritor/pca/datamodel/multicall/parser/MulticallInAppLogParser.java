/*
 * Logs a response section under the MC2 tag, together with the transaction id given at
 * construction. It returns null instead of an event array.
 */
package com.fenritor.pca.datamodel.multicall.parser;

import com.fenritor.pca.datamodel.parsers.BaseImplementation;
import com.fenritor.pca.utils.PCAUtils;

import org.json.JSONObject;

public class MulticallInAppLogParser extends BaseImplementation {

	/**
	 * This field is used only in the log line.
	 */
	private String transactionId;
	
	public MulticallInAppLogParser(String transactionId) {
		this.transactionId = transactionId;
	}
	
	@Override
	public Object parse(JSONObject section) {
		super.parse(section);
		
		PCAUtils.log("MC2", " transactionId: " + transactionId + " json: " + section);
		return null;
	}

}
