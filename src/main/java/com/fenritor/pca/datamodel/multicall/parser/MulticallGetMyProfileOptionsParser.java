/*
 * Copies three options from the response's data object into the own profile held by ChatData:
 * whisper, nightly notification and notification period. The status slot of the returned array is
 * always true, so callers learn the outcome only from the error code in the third slot.
 */
package com.fenritor.pca.datamodel.multicall.parser;

import com.fenritor.pca.datamodel.ChatData;
import com.fenritor.pca.datamodel.parsers.BaseImplementation;
import com.fenritor.pca.datamodel.util.DataParser;
import com.fenritor.pca.utils.PCAUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MulticallGetMyProfileOptionsParser extends BaseImplementation{
	
	@Override
	public Object parse(JSONObject section) {
		super.parse(section);
		if (error == 0) {
			// The setters run one after another, so if a later key throws, the earlier options
			// have already been changed on the profile.
			try {
				JSONObject dataSection = section.getJSONObject("data");
				ChatData.getInstance().getMyProfile().setWhisper(
						DataParser.getBoolean(dataSection, "privateEnabled"));
				ChatData.getInstance().getMyProfile().setNotifyNightly(
						DataParser.getBoolean(dataSection, "pushAtNight"));
				ChatData.getInstance().getMyProfile().setNotifyPeriod(
						DataParser.getInt(dataSection, "pushFrequency"));
			} catch (JSONException e) {
				PCAUtils.log(e);
			}
		}
		return new Object[]{"GetMyProfileOptionsLoaded", (boolean)true, error};
	}
}
