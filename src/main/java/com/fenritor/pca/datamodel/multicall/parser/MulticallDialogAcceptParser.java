/*
 * Handles the reply to accepting an incoming dialog request, reporting the id of the resulting
 * room, or 0 on error or an unreadable data.id.
 */
package com.fenritor.pca.datamodel.multicall.parser;

import com.fenritor.pca.datamodel.ChatData;
import com.fenritor.pca.datamodel.parsers.BaseImplementation;
import com.fenritor.pca.datamodel.util.DataParser;

import org.json.JSONObject;

public class MulticallDialogAcceptParser extends BaseImplementation {

	private String fromAccId;

	public MulticallDialogAcceptParser(String fromAccId) {
		this.fromAccId = fromAccId;
	}

	public Object parse(JSONObject section) {
		super.parse(section);
		long l_roomId = 0;
		if(error == 0) {
			try {
				l_roomId = DataParser.getLong(section.getJSONObject("data"), "id");
			} catch(Exception e) { }
		}
		// The pending request from fromAccId is dropped whatever the outcome.
		ChatData.getInstance().removeInDialogRequest(fromAccId);
		return new Object[]{ "acceptDialogRequestStatus", new Long(l_roomId), error };
	}
}
