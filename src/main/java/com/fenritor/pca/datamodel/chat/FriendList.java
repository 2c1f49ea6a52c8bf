/*
 * Caches the friend account ids of either the user's own profile or another account, chooses the
 * RequestMaker call by myProfile, and converts the ids to and from a JSON object under the
 * friendlist key. Only the default constructor sets lifeTime.
 */
package com.fenritor.pca.datamodel.chat;

import com.fenritor.pca.datamodel.util.RequestMaker;
import com.fenritor.pca.utils.PCAUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Klasa reprezentuje liste znajomych
 * implementuje serialize i deserialize
 */
public class FriendList extends BaseClass implements Serializator {
	private static final String FRIENDLIST = "friendlist";
	
	private String[] druzi;//lista identyfikatorow znajomych
	private String accId = null;
	private boolean myProfile = false;

	public FriendList() {
		druzi = null;
		lifeTime = 600000;
	}

	public FriendList(String _accId, boolean pMyProfile) {
		druzi = null;
		myProfile = pMyProfile;
		accId = _accId;
	}

	@Override
	public void deserialize(JSONObject inJSON) {
		try {
			try {
				final JSONArray jArr = inJSON.getJSONArray(FRIENDLIST);
				final int length = jArr.length();
				// An empty array leaves the previous ids in place rather than clearing them; a
				// missing key or any other exception is only logged.
				if (length > 0) {
					druzi = new String[length];
					for (int i = 0; i < length; i++)
						druzi[i] = jArr.get(i).toString();
				}
			} catch (Exception e) {
                PCAUtils.log(e);
			}
		} catch (Exception e) {
            PCAUtils.log(e);

		}
	}

	@Override
	public JSONObject serialize() {
       JSONObject jsonObject = new JSONObject();
       JSONArray jArr = new JSONArray();
		try {
			// If druzi is null the loop throws and the exception is swallowed, so the result is
			// {"friendlist": []}.
			for (int i = 0; i < druzi.length; i++) {
				jArr.put(druzi[i]);
			}
		} catch (Exception e) {
		}
		try {
			jsonObject.put(FRIENDLIST, jArr);
		} catch (Exception e) {
		}
		return jsonObject;
	}

	public void setFriendlist(String[] friends) {
		refreshValidTill();
		this.druzi = friends;
	}

	public String[] getFriendlist() {
		checkDataIsActual();
		return druzi;
	}

	@Override
	public void sendServerRequest() {
		// The default constructor leaves myProfile false and accId null, so that object ends in
		// profileFriendList(null).
		if (myProfile ) {
			RequestMaker.getInstance().myFriendList();
		} else {
			RequestMaker.getInstance().profileFriendList(accId);
		}
	}

}
