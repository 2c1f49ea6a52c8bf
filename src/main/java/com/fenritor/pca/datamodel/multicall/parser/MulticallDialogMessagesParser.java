/*
 * Loads the messages of one room from a multicall response into the shared ChatData and reports
 * which kind of room was loaded.
 */
package com.fenritor.pca.datamodel.multicall.parser;

import com.fenritor.pca.datamodel.ChatData;
import com.fenritor.pca.datamodel.parsers.BaseImplementation;
import com.fenritor.pca.datamodel.util.DataParser;
import com.fenritor.pca.utils.PCAUtils;

import org.json.JSONObject;

public class MulticallDialogMessagesParser extends BaseImplementation {

	private long roomId;

	public MulticallDialogMessagesParser(long roomId) {
		this.roomId = roomId;
	}

	public Object parse(JSONObject section) {
		super.parse(section);
		JSONObject json = null;
		if(error == 0) {
			try {
				json = section.getJSONObject("data");
			} catch(Exception t) {
				PCAUtils.log(t);
			}
		}else if(ChatData.getInstance().isLoggedIn()) {
			// A failed request drops the room locally, but only while logged in.
			ChatData.getInstance().removeRoom(roomId);
		}


		// Runs on every call; when error is nonzero or data is missing, json is null and that null
		// is passed on.
		ChatData.getInstance().setRoomMsgsById(roomId, DataParser.getMulticallRoomMessages(json));
		// A room found by getOnlyPublicRoomById yields myRoomMessagesLoaded; any other yields
		// myDialogMessagesLoaded.
		return ChatData.getInstance().getOnlyPublicRoomById(roomId)==null?new Object[]{ "myDialogMessagesLoaded", new Long(roomId), Integer.valueOf(error) }:new Object[]{ "myRoomMessagesLoaded", new Long(roomId), Integer.valueOf(error) };
	}
}
