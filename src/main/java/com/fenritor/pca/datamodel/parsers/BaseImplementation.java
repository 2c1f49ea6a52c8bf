/*
 * Shared base for section parsers: parse stores the section's integer "error" field, logs any
 * nonzero code, ignores a missing field and returns null.
 */
package com.fenritor.pca.datamodel.parsers;

import com.fenritor.pca.utils.PCAUtils;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseImplementation {

	protected int error = 0;
	protected String exceptionObj = null;
	
	public Object parse(JSONObject p_obj) {
		try {
			this.error = p_obj.getInt("error");
			if (this.error != 0) {				
				PCAUtils.log("MC2", "Error code " + this.error + " for " + this);
			}
		} catch (JSONException e) {
		}		
		return null;
	}

}
