/*
 * Handles a room-enter reply. On success it asks RequestMaker for fresh info about the room given
 * at construction. On error while logged in, it removes that room from ChatData. In every case it
 * fires enterRoomStatus with the room id.
 */
package com.fenritor.pca.datamodel.multicall.parser;

import com.fenritor.pca.datamodel.ChatData;
import com.fenritor.pca.datamodel.parsers.BaseImplementation;
import com.fenritor.pca.datamodel.util.DataParser;
import com.fenritor.pca.datamodel.util.RequestMaker;

import org.json.JSONObject;

public class MulticallRoomEnterParser extends BaseImplementation {
	private long roomId = 0;
	
	public MulticallRoomEnterParser(final long roomId) {
		super();
		this.roomId = roomId;
	}
	
	@Override
	public Object parse(JSONObject jobj) {
		super.parse(jobj);

		if (error == 0) {
			RequestMaker.getInstance().roomInfo(roomId);
			
			try {
				DataParser.getBoolean(jobj.getJSONObject("data"), "alreadyInRoom");
			} catch (Exception e) {
			}			
		} else if (ChatData.getInstance().isLoggedIn()) {
			ChatData.getInstance().removeRoom(roomId);
		}

		return new Object[] {"enterRoomStatus", new Long(roomId), error};
	}
}
