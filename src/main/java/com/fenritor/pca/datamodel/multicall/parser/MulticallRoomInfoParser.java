/*
 * Copies name, user count, topic, type, owner and icon from the data object onto the Room that
 * ChatData holds for the id given at construction, then returns roomInfoLoaded. Each field is set
 * in its own try, so a missing field leaves that attribute unchanged while the others are still
 * applied. It returns null when error is set or the data object can't be read.
 */
package com.fenritor.pca.datamodel.multicall.parser;

import com.fenritor.pca.datamodel.ChatData;
import com.fenritor.pca.datamodel.chat.Room;
import com.fenritor.pca.datamodel.parsers.BaseImplementation;
import com.fenritor.pca.datamodel.util.DataParser;
import com.fenritor.pca.utils.PCAUtils;

import org.json.JSONObject;

public class MulticallRoomInfoParser extends BaseImplementation {
	private long roomId = 0;
	
	public MulticallRoomInfoParser(final long roomId) {
		super();
		this.roomId = roomId;
	}	
	
	@Override
	public Object parse(JSONObject jobj) {
		super.parse(jobj);
		
		if (error == 0) {
			try {
				JSONObject roomInfo = jobj.getJSONObject("data");
				
				String name = "";
				int userCnt = 0;
				String topic = "";
				String owner = "";
				String ico = "";
				String type = "";
				
				// If getRoomById returns null, each setter's NullPointerException is caught by its
				// own handler and roomInfoLoaded is still returned.
				Room room = ChatData.getInstance().getRoomById(roomId);
				
				try {
					name = DataParser.getString(roomInfo, "name");				
					room.setName(name);
				} catch (Exception e) {
				}
				try {
					userCnt = DataParser.getInt(roomInfo, "userCnt");
					room.setUserCnt(userCnt);
				} catch (Exception e) {
				}
				try {
					topic = DataParser.getString(roomInfo, "topic");
					room.setTopic(topic);
				} catch (Exception e) {
				}
				try {
					type = DataParser.getString(roomInfo, "type");
					room.setType(type);
				} catch (Exception e) {
				}
				try {
					owner = DataParser.getString(roomInfo, "owner");
					room.setOwner(owner);
				} catch (Exception e) {
				}
				try {
					ico = DataParser.getString(roomInfo, "ico");
					room.setIco(ico);
				} catch (Exception e) {
				}				
				
				return new Object[] {"roomInfoLoaded", new Long(roomId), error};				
			} catch (Exception e) {
				// can't parse json, doing nothing...
			    PCAUtils.log(e);
			}
		} else {
			return null;
		}
		// Reached only after the outer catch has logged a failure to read data.
		return null;		
	}
}
