/*
 * Handles the reply to leaving a dialog room: on zero error it removes the room from the shared
 * ChatData and reports true, otherwise it reports false and keeps the room.
 */
package com.fenritor.pca.datamodel.multicall.parser;

import com.fenritor.pca.datamodel.ChatData;
import com.fenritor.pca.datamodel.parsers.BaseImplementation;

import org.json.JSONObject;

public class MulticallDialogLeaveParser extends BaseImplementation {

	private long roomId = 0;

	public MulticallDialogLeaveParser(long roomId) {
		this.roomId = roomId;
	}

	public Object parse(JSONObject section) {
		super.parse(section);
		boolean result = false;
		if(error==0){
			result = true;
		}
		if(result){
			ChatData.getInstance().removeDialog(roomId);
		}
		return new Object[]{ "leaveDialogStatus", new Boolean(result), error };
	}
}
