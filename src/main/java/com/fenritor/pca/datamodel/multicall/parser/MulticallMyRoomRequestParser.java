/*
 * Reads the id of a newly requested room from data.id and returns it in a createRoomStatus event,
 * with 0 when error is non-zero or the field can't be read.
 */
package com.fenritor.pca.datamodel.multicall.parser;

import com.fenritor.pca.datamodel.parsers.BaseImplementation;
import com.fenritor.pca.utils.PCAUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MulticallMyRoomRequestParser extends BaseImplementation {
	@Override
	public Object parse(JSONObject jobj) {
		super.parse(jobj);		
		int roomId = 0;
		
		if (error == 0) {
			try {
				roomId = jobj.getJSONObject("data").getInt("id");
			} catch (JSONException e) {
			    PCAUtils.log(e);
			}
		}

		return new Object[] {"createRoomStatus", new Integer(roomId), error};
	}
}
