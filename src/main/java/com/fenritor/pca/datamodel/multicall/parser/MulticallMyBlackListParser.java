/*
 * Reads the blacklist from the nested data array as account strings and stores it in ChatData. An
 * empty array is stored when error is nonzero or the lookup of the array fails.
 */
package com.fenritor.pca.datamodel.multicall.parser;

import com.fenritor.pca.datamodel.ChatData;
import com.fenritor.pca.datamodel.parsers.BaseImplementation;

import org.json.JSONArray;
import org.json.JSONObject;

public class MulticallMyBlackListParser extends BaseImplementation {

	@Override
	public Object parse(JSONObject section) {
		super.parse(section);
		String[] blacks = new String[0];
		if (error == 0) {
			try {
				JSONArray blacklist = section.getJSONObject("data").getJSONArray("data");
				blacks = new String[blacklist.length()];
				for (int i = 0; i < blacklist.length(); i++) {
					blacks[i] = blacklist.getString(i);
				}
			} catch (Exception e) {}
		}
		// This runs on every path, so an error response replaces any earlier blacklist with an
		// empty one.
		ChatData.getInstance().setBlacklist(blacks);
		return new Object[]{"myBlackListLoaded", null, error};
	}

}
