/*
 * Loads the user's own room status, name and id from the data object into ChatData and echoes the
 * same three values in a myRoomInfo event.
 */
package com.fenritor.pca.datamodel.multicall.parser;

import com.fenritor.pca.datamodel.ChatData;
import com.fenritor.pca.datamodel.parsers.BaseImplementation;
import com.fenritor.pca.utils.PCAUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MulticallMyRoomStatusParser extends BaseImplementation {
	@Override
	public Object parse(JSONObject jobj) {
		super.parse(jobj);
		String status = "";
		String name = "";
		int roomId = 0;
		
		if (error == 0) {
			try {
				JSONObject data = jobj.getJSONObject("data");
				status = data.getString("status");
				name = data.getString("name");
				roomId = data.getInt("roomId");
			} catch (JSONException e) {
			    PCAUtils.log(e);
			}
			// This runs whenever error is 0, even after a JSONException, so values read before the
			// failure are kept and the rest stay at "" or 0.
			ChatData.getInstance().setMyRoom(status, name, roomId);
		} else {
			// On error, the stored room is reset to empty values.
			ChatData.getInstance().setMyRoom("", "", 0L);
		}
		return new Object[] {"myRoomInfo", new Object[] {status, name, new Integer(roomId)}, error}; // nested Object[] carries the 3 room values in one event param
	}
}
