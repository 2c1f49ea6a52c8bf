/*
 * Handles the reply to deleting a picture from the user's own gallery, reporting success as a
 * Boolean that is true only when error is zero.
 */
package com.fenritor.pca.datamodel.multicall.parser;

import com.fenritor.pca.datamodel.ChatData;
import com.fenritor.pca.datamodel.parsers.BaseImplementation;

import org.json.JSONObject;

public class MulticallDeleteMyMediatItemParser extends BaseImplementation {

	private String picId;

	public MulticallDeleteMyMediatItemParser(String picId) {
		this.picId = picId;
	}

	public Object parse(JSONObject section) {
		super.parse(section);
		boolean result = false;
		if(error==0){
			result = true;
			// The local gallery is changed only after the server reports success.
			ChatData.getInstance().getMyProfile().getGallery().removePic(picId);
		}
		return new Object[]{ "removePictureStatus", new Boolean(result), error };
	}
}
