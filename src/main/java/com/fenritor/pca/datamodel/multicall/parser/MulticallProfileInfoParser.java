/*
 * Fills a Profile from the data object and stores it in ChatData. It is stored as the user's own
 * profile when accId matches ChatData's account id, and as another profile otherwise.
 */
package com.fenritor.pca.datamodel.multicall.parser;

import com.fenritor.pca.datamodel.ChatData;
import com.fenritor.pca.datamodel.chat.MyProfile;
import com.fenritor.pca.datamodel.chat.Profile;
import com.fenritor.pca.datamodel.parsers.BaseImplementation;
import com.fenritor.pca.datamodel.util.DataParser;
import com.fenritor.pca.utils.PCAUtils;

import org.json.JSONObject;

public class MulticallProfileInfoParser extends BaseImplementation {
	protected String accId = "";
	
	public MulticallProfileInfoParser() {
		super();
	}
	
	public MulticallProfileInfoParser(final String accId) {
		super();
		this.accId = accId;
	}
	
	@Override
	public Object parse(JSONObject jobj) {
		super.parse(jobj);
		
		try {
		    
		if (error == 0) {
			JSONObject data = jobj.getJSONObject("data");
			Profile prof = DataParser.fillProfile(data);
			
			// The own-profile branch casts fillProfile's result to MyProfile and returns
			// myProfileLoaded. If the cast fails, control lands in the catch and profileLoaded is
			// returned instead.
			if (accId.equals(ChatData.getInstance().getAccId())) {
				ChatData.getInstance().setMyProfile((MyProfile) prof);
				return new Object[] {"myProfileLoaded", accId, error};
			} else {
				ChatData.getInstance().setProfile(prof);				
			}			
		} else {
			// On error, a placeholder holding only the id is stored, with its empty flag set to
			// false.
			Profile p = new Profile();
			p.setId(accId);
			p.setEmpty(false);
			ChatData.getInstance().setProfile(p);
		}
		
		return new Object[] {"profileLoaded", accId, error};

		} catch (Exception e) {
		    PCAUtils.log(e);
		}
		// Reached only after an exception has been logged.
		return new Object[] {"profileLoaded", accId, error};		
	}
}
