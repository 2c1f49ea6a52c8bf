/*
 * Logs the raw section of an echo event reply under the MC2 tag after the base parsing and returns
 * null instead of an event array.
 */
package com.fenritor.pca.datamodel.multicall.parser;

import com.fenritor.pca.datamodel.parsers.BaseImplementation;
import com.fenritor.pca.utils.PCAUtils;

import org.json.JSONObject;

public class MulticallEchoEventParser extends BaseImplementation {

	private int eventId;

	public MulticallEchoEventParser(int eventId) {
		this.eventId = eventId;
	}

	public Object parse(JSONObject section) {
		super.parse(section);
		PCAUtils.log("MC2", "" + section);
		return null;
	}
}
