/*
 * Turns the reply to writing a dialog message into a plainDialogMessageStatus event, true exactly
 * when the inherited error field is zero.
 */
package com.fenritor.pca.datamodel.multicall.parser;

import com.fenritor.pca.datamodel.parsers.BaseImplementation;

import org.json.JSONObject;

public class MulticallDialogWriteMessage extends BaseImplementation {

	public Object parse(JSONObject section) {
		super.parse(section);
		boolean result = false;
		if(error==0){
			result = true;
		}
		return new Object[]{ "plainDialogMessageStatus", new Boolean(result), error };
	}
}
