/*
 * Handles the reply to creating the user's own room. It records the returned roomId and the room's
 * initial messages on ChatData's my-room object, then returns an enterMyRoomStatus event carrying
 * the id, which is 0 when error is set or roomId can't be read.
 */
package com.fenritor.pca.datamodel.multicall.parser;

import com.fenritor.pca.datamodel.ChatData;
import com.fenritor.pca.datamodel.parsers.BaseImplementation;
import com.fenritor.pca.datamodel.util.DataParser;
import com.fenritor.pca.utils.PCAUtils;

import org.json.JSONObject;

public class MulticallMyRoomCreateParser extends BaseImplementation {
	@Override
	public Object parse(JSONObject jobj) {
		long roomId = 0;
		super.parse(jobj);

		if (error == 0) {
			try {
				JSONObject data = jobj.getJSONObject("data");
				roomId = DataParser.getLong(data, "roomId");
				ChatData.getInstance().getMyRoom().setRoomId(roomId);
				JSONObject res = null;
				// A missing inner data object is only logged; res stays null and is still passed
				// to getMulticallRoomMessages.
				try {
					res = data.getJSONObject("data");
				} catch (Exception e) {
				    PCAUtils.log(e);
				}				
				ChatData.getInstance().getMyRoom().setRoomMsgs(DataParser.getMulticallRoomMessages(res));				
			} catch (Exception e) {
				// can't parse json, abort
			}
		}
		return new Object[] {"enterMyRoomStatus", new Long(roomId), error};
	}
}
