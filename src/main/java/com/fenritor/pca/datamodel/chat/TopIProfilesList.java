/*
 * Caches the list of top user ids, which are fetched through RequestMaker, and sets the inherited
 * lifeTime to 600000. It converts the list to and from a JSON object under the key topUsers.
 * setTopUsers calls refreshValidTill before storing, and getTopUsers calls checkDataIsActual
 * before returning.
 */
package com.fenritor.pca.datamodel.chat;

import com.fenritor.pca.datamodel.util.RequestMaker;
import com.fenritor.pca.utils.PCAUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class TopIProfilesList extends BaseClass implements Serializator {
	private static final String TOP_USERS = "topUsers";
	private String[] topUsers = null;

	public TopIProfilesList() {
		lifeTime = 600000;
	}

	public void deserialize(JSONObject jo) {
		try {
			try {
				JSONArray jArr = jo.getJSONArray(TOP_USERS);

				int length = jArr.length();
				// An empty or missing array leaves the previous topUsers unchanged; read failures
				// are logged.
				if (length > 0) {
					topUsers = new String[length];
					for (int i = 0; i < length; i++) {
						topUsers[i] = jArr.getString(i);
					}
					return;
				}
			} catch (Exception e) {
				PCAUtils.log(e);
			}
		} catch (Exception e) {
			PCAUtils.log(e);
		}
	}

	public JSONObject serialize() {
		JSONObject jsonObject = new JSONObject();
		JSONArray jArr = new JSONArray();

		// If topUsers is null, the loop throws and the exception is caught silently, so the result
		// holds an empty topUsers array.
		try {
			for (int i = 0; i < topUsers.length; i++) {
				jArr.put(topUsers[i]);
			}
		} catch (Exception e) {
		}
		try {
			jsonObject.put(TOP_USERS, jArr);
		} catch (Exception e) {
		}

		return jsonObject;
	}

	public void setTopUsers(String[] topUsers) {
		refreshValidTill();
		this.topUsers = topUsers;
	}

	public String[] getTopUsers() {
		checkDataIsActual();
		return topUsers;
	}

	@Override
	public void sendServerRequest() {
		RequestMaker.getInstance().topIProfiles();
	}

}
