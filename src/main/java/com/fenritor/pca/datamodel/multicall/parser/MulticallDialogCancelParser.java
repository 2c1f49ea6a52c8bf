/*
 * Echoes the account id given to the constructor back as a dialogCancelStatus event with the error
 * code; the response body is not read.
 */
package com.fenritor.pca.datamodel.multicall.parser;

import com.fenritor.pca.datamodel.parsers.BaseImplementation;

import org.json.JSONObject;

public class MulticallDialogCancelParser extends BaseImplementation {

	private String accId;

	public MulticallDialogCancelParser(String accId) {
		this.accId = accId;
	}

	public Object parse(JSONObject section) {
		super.parse(section);
		return new Object[]{ "dialogCancelStatus", accId, error };
	}
}
