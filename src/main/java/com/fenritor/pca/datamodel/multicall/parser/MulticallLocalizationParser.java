/*
 * Runs only the base parse on the section and returns null. No localization fields are read here.
 */
package com.fenritor.pca.datamodel.multicall.parser;

import com.fenritor.pca.datamodel.parsers.BaseImplementation;

import org.json.JSONObject;

public class MulticallLocalizationParser extends BaseImplementation {

	@Override
	public Object parse(JSONObject section) {
		super.parse(section);
		return null;
	}

}
