/*
 * Parses the top chatters list at data.data. It saves a profile for each entry that has an account
 * id and keeps those ids in response order. The ids are then stored as the top chatters array, and
 * a topIProfileLoaded event is returned with the error code. Entries without accId are skipped, so
 * there can be fewer ids than JSON elements.
 */
package com.fenritor.pca.datamodel.multicall.parser;

import com.fenritor.pca.datamodel.ChatData;
import com.fenritor.pca.datamodel.chat.Profile;
import com.fenritor.pca.datamodel.parsers.BaseImplementation;
import com.fenritor.pca.datamodel.util.DataParser;
import com.fenritor.pca.utils.PCAUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MulticallTopPeoplesParser extends BaseImplementation {

    public Object parse(JSONObject jsonData) {
    	super.parse(jsonData);
        List<String> profilesList = new ArrayList<String>();
        if (error == 0) {
            try {
            	JSONObject jsonUserProfiles = jsonData.getJSONObject("data");
            	
            	JSONArray jsonUserProfilesData = jsonUserProfiles.getJSONArray("data");
            	
            	for (int i=0; i < jsonUserProfilesData.length(); i++) {
            		JSONObject jsonUserProfile = jsonUserProfilesData.getJSONObject(i);
            		String profileKey = DataParser.getString(jsonUserProfile, "accId");
            		// An entry whose accId is null is skipped entirely: it gets no profile and no
            		// place in the ranking.
            		if (profileKey != null) {
            			profilesList.add(profileKey);
            			
	            		Profile p = new Profile();
	            		p.setId(profileKey);
	            		p.setIsOnline(DataParser.getBoolean(jsonUserProfile, "isOnline"));
	            		p.setNick(DataParser.getString(jsonUserProfile, "nick"));
	            		p.setUpic(DataParser.getString(jsonUserProfile, "userPic"));
	            		// Profiles are saved one at a time as they are parsed, so those stored
	            		// before an exception stay even though the loop stops there.
	            		ChatData.getInstance().setProfile(p, true);
            		}
            	}
            }
            catch (Exception e) {
                PCAUtils.log(e);
            }
        }
        // The list is copied into an array here because its final size is known only after skipped
        // entries. On error this yields an empty array, which still replaces the stored top
        // chatters.
        String[] topProfiles = new String[profilesList.size()];
        int i = 0;
        for (String profile: profilesList) 
        {
        	topProfiles[i++] = profile;
        }
        ChatData.getInstance().setTopChatters(topProfiles);
        
        return new Object[]{"topIProfileLoaded", null, error};
    }

}
