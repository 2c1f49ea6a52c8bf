/*
 * Reports a pingProfileStatus event for the account id given at construction; the response is only
 * passed to super.parse.
 */
package com.fenritor.pca.datamodel.multicall.parser;

import com.fenritor.pca.datamodel.parsers.BaseImplementation;

import org.json.JSONObject;

public class MulticallPingProfileParser extends BaseImplementation {
	protected String accId = "";
	
	/**
	 * The no-argument form leaves accId as "".
	 */
	public MulticallPingProfileParser() {
		super();
	}
	
	public MulticallPingProfileParser(final String accId) {
		super();
		this.accId = accId;
	}
	
	@Override
	public Object parse(JSONObject jobj) {
		super.parse(jobj);
		return new Object[] {"pingProfileStatus", accId, error};
	}
}
