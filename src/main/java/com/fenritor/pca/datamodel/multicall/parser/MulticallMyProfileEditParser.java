/*
 * Reports the result of a single profile property change. The event carries a success flag, true
 * only for error code 0, paired with the property name given at construction.
 */
package com.fenritor.pca.datamodel.multicall.parser;

import com.fenritor.pca.datamodel.parsers.BaseImplementation;

import org.json.JSONObject;

public class MulticallMyProfileEditParser extends BaseImplementation {
	/**
	 * This field is returned unchanged with the status and is not read from the response.
	 */
	private String property;
	
	public MulticallMyProfileEditParser(String property) {
		this.property = property;
	}

	@Override
	public Object parse(JSONObject section) {
		super.parse(section);
		
		boolean isSucc = false;
		if (error == 0) {
			isSucc = true;
		}
		
		return new Object[]{"changeMyProfileStatus", 
				new Object[]{new Boolean(isSucc), property}, 
				error};
	}
	
}
