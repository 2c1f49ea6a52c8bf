/*
 * Reads the friend list from the nested data array as account strings and stores it in ChatData.
 * An empty array is stored when error is nonzero or the lookup of the array fails.
 */
package com.fenritor.pca.datamodel.multicall.parser;

import com.fenritor.pca.datamodel.ChatData;
import com.fenritor.pca.datamodel.parsers.BaseImplementation;

import org.json.JSONArray;
import org.json.JSONObject;

public class MulticallMyFriendListParser extends BaseImplementation {

	@Override
	public Object parse(JSONObject section) {
		super.parse(section);
		String[] friends = new String[0];
		if (error == 0) {
			try {
				JSONArray friendlist = section.getJSONObject("data").getJSONArray("data");
				friends = new String[friendlist.length()];
				for (int i = 0; i < friendlist.length(); i++) {
					friends[i] = friendlist.getString(i);
				}
			} catch (Exception e) {}
		}
		// This runs on every path, so an error response replaces any earlier friend list with an
		// empty one.
		ChatData.getInstance().setFriends(friends);
		return new Object[]{"myFriendsListLoaded", null, error};
	}

}
