/*
 * Handles a room-leave reply by requesting fresh room info on success and firing leaveRoomStatus.
 * Its boolean is the negation of data.alreadyNotInRoom, so it is false only when that flag is read
 * as true. It is true when error is set or the flag can't be read.
 */
package com.fenritor.pca.datamodel.multicall.parser;

import com.fenritor.pca.datamodel.parsers.BaseImplementation;
import com.fenritor.pca.datamodel.util.DataParser;
import com.fenritor.pca.datamodel.util.RequestMaker;

import org.json.JSONObject;

public class MulticallRoomLeaveParser extends BaseImplementation {
	private long roomId = 0;
	
	public MulticallRoomLeaveParser(final long roomId) {
		super();
		this.roomId = roomId;
	}
	
	@Override
	public Object parse(JSONObject jobj) {
		super.parse(jobj);
		
		boolean isNotInRoom = false;
		
		if (error == 0) {
			RequestMaker.getInstance().roomInfo(roomId);
			
			try {
				JSONObject jo = jobj.getJSONObject("data");
				isNotInRoom = DataParser.getBoolean(jo, "alreadyNotInRoom");			
			} catch (Exception e) {
			}
		}

		return new Object[] {"leaveRoomStatus", new Boolean(!isNotInRoom), error};
	}
}
