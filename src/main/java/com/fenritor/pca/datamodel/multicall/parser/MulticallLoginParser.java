/*
 * Handles a login response. On success it fills a MyProfile from the nested data object via
 * DataParser.fillProfile, marks ChatData as logged in and stores the profile. On error 101 it
 * retries the login with the credentials held in ChatData. The result is a Vector of event arrays:
 * myProfileLoaded on success, then loginStatus. loginStatus carries the success flag, the error,
 * and the login and password given at construction.
 */
package com.fenritor.pca.datamodel.multicall.parser;

import com.fenritor.pca.datamodel.ChatData;
import com.fenritor.pca.datamodel.chat.MyProfile;
import com.fenritor.pca.datamodel.parsers.BaseImplementation;
import com.fenritor.pca.datamodel.util.DataParser;
import com.fenritor.pca.datamodel.util.RequestMaker;
import com.fenritor.pca.utils.PCAUtils;

import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class MulticallLoginParser extends BaseImplementation {
	
	private String login;
	private String password;

	public MulticallLoginParser(String login, String password) {
		this.login = login;
		this.password = password;
	}
	
	@Override
	public Object parse(JSONObject section) {
		super.parse(section);
		Vector<Object[]> result = new Vector<Object[]>();
		boolean isSucc = false;
		
		if (error == 0) {
			try {
				JSONObject dataSection = section.getJSONObject("data").getJSONObject("data");
				MyProfile myProfile = 
						(MyProfile) DataParser.fillProfile(dataSection, true);
				
				ChatData.getInstance().setLoggedIn(true);
				ChatData.getInstance().setMyProfile(myProfile);
				
				// The flag is set only after the profile is stored. If fillProfile or the cast
				// fails, it stays false and no myProfileLoaded entry is added.
				isSucc = true;
				result.addElement(new Object[]{"myProfileLoaded", myProfile.getId(), error});
				
			} catch (JSONException e) {
				PCAUtils.log(e);
			} catch (Exception ex) {
				PCAUtils.log(ex);
			}
		} else if (error == 101) {
			// session expired: log in again with the stored credentials
			String lastLogin = ChatData.getInstance().getLogin();
			String lastPassword = ChatData.getInstance().getPassword();
			// Both stored values must be non-null and non-empty. Otherwise no retry is sent, and
			// the caller receives an empty Vector.
			if (lastLogin != null  &&  !"".equals(lastLogin)  &&  lastPassword != null  &&  !"".equals(lastPassword)) {
				RequestMaker.getInstance().login(lastLogin, lastPassword);
			}
		}
		
		// For error 101 the Vector never holds a loginStatus entry, whether or not a retry was
		// sent.
		if (error != 101) {
			result.addElement(new Object[]{"loginStatus", 
				new Object[]{isSucc, error, this.login, this.password}, 
				error});
		}
		
		return result;
	}
}
