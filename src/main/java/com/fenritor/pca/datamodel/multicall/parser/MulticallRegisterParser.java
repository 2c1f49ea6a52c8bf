/*
 * Handles a registration reply by reading the new account's fields from data.data into a MyProfile
 * and installing it as ChatData's own profile. The registerStatus value is true only when error is
 * 0 and no JSONException interrupted the reads. Other exception types are not caught here.
 */
package com.fenritor.pca.datamodel.multicall.parser;

import com.fenritor.pca.datamodel.ChatData;
import com.fenritor.pca.datamodel.chat.MyProfile;
import com.fenritor.pca.datamodel.parsers.BaseImplementation;
import com.fenritor.pca.datamodel.util.DataParser;
import com.fenritor.pca.utils.PCAUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MulticallRegisterParser extends BaseImplementation {
	@Override
	public Object parse(JSONObject jobj) {
		super.parse(jobj);
		
		boolean result = false;
		
		if (error == 0) {
			try {
				// The profile sits under data.data, one level deeper than in the profile-info
				// parser, which reads data directly.
				JSONObject data = jobj.getJSONObject("data").getJSONObject("data");
				
				// Every field is read before the profile is built, so a failing read leaves
				// ChatData's own profile untouched.
				String accId = DataParser.getString(data, "accId");
				// Server keys differ from setter names in places: gender feeds setSex, and userPic
				// feeds setUpic.
				String sex = DataParser.getString(data, "gender");
				int age = DataParser.getInt(data, "age");
				String nick = DataParser.getString(data, "nick");
				long birthday = DataParser.getLong(data, "birthday");
				String motto = DataParser.getString(data, "motto");
				String upic = DataParser.getString(data, "userPic");							
				boolean isOnline = DataParser.getBoolean(data, "isOnline");
				boolean isFriend = DataParser.getBoolean(data, "isFriend");							
				boolean isBlacklisted = DataParser.getBoolean(data, "isBlacklisted");
				boolean isBlacklistedBy = DataParser.getBoolean(data, "isBlacklistedBy");
				boolean canInbox = DataParser.getBoolean(data, "canInbox");
				boolean canReqDialog = DataParser.getBoolean(data, "canRequest1To1");
		
				MyProfile prof = new MyProfile();
		
				prof.setId(accId);
				prof.setSex(sex);
				prof.setAge(age);
				prof.setNick(nick);
				prof.setBirthday(birthday);
				prof.setMotto(motto);
				prof.setUpic(upic);
				prof.setIsOnline(isOnline);
				prof.setIsFriend(isFriend);
				prof.setIsBlacklisted(isBlacklisted);
				prof.setIsBlacklistedBy(isBlacklistedBy);
				prof.setCanInbox(canInbox);
				prof.setCanRequest1To1(canReqDialog);						
				
		        // result becomes true only after the profile has been stored.
		        ChatData.getInstance().setMyProfile(prof);		        
				result = true;
			} catch (JSONException e) {
			    PCAUtils.log(e);
			}

		}
		
		return new Object[] {"registerStatus", result, error};
	}
}
