/*
 * Reads the online user count from the cnt field of the data object. The count is stored in
 * ChatData and returned with the error code.
 */
package com.fenritor.pca.datamodel.multicall.parser;

import com.fenritor.pca.datamodel.ChatData;
import com.fenritor.pca.datamodel.parsers.BaseImplementation;
import com.fenritor.pca.datamodel.util.DataParser;
import com.fenritor.pca.utils.PCAUtils;

import org.json.JSONObject;

public class MulticallGetOnlinePeopleCountParser extends BaseImplementation{
	
	@Override
	public Object parse(JSONObject section) {
		super.parse(section);
		int count = 0;
		if (error == 0) {
			
			JSONObject obj = null;
			// A missing data object is ignored without logging and leaves count at 0.
			try {
				obj = section.getJSONObject("data");
			} catch (Exception e) {
			}
			if (obj != null) {
				try {
					count = DataParser.getInt(obj, "cnt");
				} catch (Exception e) {
					PCAUtils.log(e);
				}
			}
		}
		// This runs on every path, so an error response resets the stored count to 0.
		ChatData.getInstance().setOnlinePeopleCount(count);
		return new Object[]{"onlinePeopleCountLoaded", count, error};
	}
}
