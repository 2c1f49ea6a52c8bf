/*
 * Reads an array of strings from data.data, stores it as the friend list of the profile for the
 * account id given at construction, and fires profileFriendListLoaded.
 */
package com.fenritor.pca.datamodel.multicall.parser;

import com.fenritor.pca.datamodel.ChatData;
import com.fenritor.pca.datamodel.parsers.BaseImplementation;

import org.json.JSONArray;
import org.json.JSONObject;

public class MulticallProfileFriendListParser extends BaseImplementation {
	private String accId = "";
	
	public MulticallProfileFriendListParser(final String accId) {
		super();
		this.accId = accId;
	}
	
	@Override
	public Object parse(JSONObject jobj) {
		super.parse(jobj);
		
		String[] friendList = new String[0];
			
		if (error == 0) {
			try {
				JSONArray ja = jobj.getJSONObject("data").getJSONArray("data");
				
				// On error or unreadable JSON, the empty array is still stored and replaces any
				// earlier list.
				friendList = new String[ja.length()];				
				for (int i = 0; i < ja.length(); i++) {
					friendList[i] = ja.getString(i);
				}				
			} catch (Exception e) {
			    
			}			
		}
		
		// getProfileById's result is dereferenced directly, so a profile for accId must already
		// exist.
		ChatData.getInstance().getProfileById(accId).setFriendList(friendList);		
		return new Object[] {"profileFriendListLoaded", accId, error};		

	}
}
