/*
 * Returns logoutStatus with a fixed true flag, so only the error code in the third slot reflects
 * the response.
 */
package com.fenritor.pca.datamodel.multicall.parser;

import com.fenritor.pca.datamodel.parsers.BaseImplementation;

import org.json.JSONObject;

public class MulticallLogoutParser extends BaseImplementation {
	
	@Override
	public Object parse(JSONObject section) {
		super.parse(section);
		return new Object[]{"logoutStatus", (boolean)true, error};
	}
}
