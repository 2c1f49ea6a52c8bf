/*
 * Reports a feedback result as ["feedbackStatus", success, error], where success is true only when
 * error is 0 after the base parse.
 */
package com.fenritor.pca.datamodel.multicall.parser;

import com.fenritor.pca.datamodel.parsers.BaseImplementation;

import org.json.JSONObject;

public class MulticallFeedbackParser extends BaseImplementation {

	@Override
	public Object parse(JSONObject section) {
		super.parse(section);
		return new Object[]{"feedbackStatus", Boolean.valueOf(error == 0), error};
	}
}
