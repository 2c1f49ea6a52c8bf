/*
 * Loads the account ids of a dialog's members into the shared ChatData, adding a minimal online
 * Profile for each id not yet in the profile list.
 */
package com.fenritor.pca.datamodel.multicall.parser;

import com.fenritor.pca.datamodel.ChatData;
import com.fenritor.pca.datamodel.chat.Profile;
import com.fenritor.pca.datamodel.parsers.BaseImplementation;
import com.fenritor.pca.utils.PCAUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class MulticallDialogUsersParser extends BaseImplementation {

	private long dialogId = 0;

	public MulticallDialogUsersParser(long dialogId) {
		this.dialogId = dialogId;
	}

	public Object parse(JSONObject section) {
		super.parse(section);
		// Empty default, so on error the dialog is given an empty member array.
		String[] usersArray = new String[0];
		if(error == 0) {
			try {
				JSONArray ja = (JSONArray)section.getJSONArray("data");
				// Sized before the loop: if reading fails partway, later slots stay null and the
				// partly filled array is still stored.
				usersArray = new String[ja.length()];
				for(int i=0; i<usersArray.length; i++){
					String accId = ja.getString(i);
					usersArray[i] = accId;
					// Only ids and an online flag are set on the new Profile; known profiles are
					// left untouched.
					if(!ChatData.getInstance().isProfileInMyProfileList(accId)) {
						Profile prof = new Profile();
						prof.setId(accId);
						prof.setIsOnline(true);
						ChatData.getInstance().addProfile(prof);
					}
				}
			} catch(Exception t) {
				PCAUtils.log(t);
			}
		}
		ChatData.getInstance().setUsersByRoomId(dialogId, usersArray);
		return new Object[]{ "dialogUsersLoaded", new Long(dialogId), error };
	}
}
