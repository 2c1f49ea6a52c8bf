/*
 * Turns the reply to an add-to-blacklist call into an event triple: the name addToBlackListStatus,
 * the account id given at construction, and the error code.
 */
package com.fenritor.pca.datamodel.multicall.parser;

import com.fenritor.pca.datamodel.parsers.BaseImplementation;

import org.json.JSONObject;

public class MulticallAddToMyBlackListParser extends BaseImplementation {

	private String accId;

	public MulticallAddToMyBlackListParser(String accId) {
		this.accId = accId;
	}

	public Object parse(JSONObject jsonObject) {
		// super.parse fills the inherited error field, which the result then reads.
		super.parse(jsonObject);
		return new Object[] { "addToBlackListStatus", accId, new Integer(error) };
	}

}
