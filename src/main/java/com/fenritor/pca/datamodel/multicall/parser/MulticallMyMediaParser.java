/*
 * Builds the current account's gallery from a data object that maps media ids to entries with URL,
 * description and rating. The gallery is stored in ChatData with totalCnt. If the stored gallery
 * length then differs from totalCnt, another gallery request is sent. Before that request, the
 * gallery is reset to empty when this response held no media.
 */
package com.fenritor.pca.datamodel.multicall.parser;

import com.fenritor.pca.datamodel.ChatData;
import com.fenritor.pca.datamodel.chat.Media;
import com.fenritor.pca.datamodel.parsers.BaseImplementation;
import com.fenritor.pca.datamodel.util.DataParser;
import com.fenritor.pca.datamodel.util.RequestMaker;
import com.fenritor.pca.utils.PCAUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class MulticallMyMediaParser extends BaseImplementation {
	
	/**
	 * This is filled in the constructor, so every Media gets the account id current when the
	 * parser was created, not when the response arrives.
	 */
	protected String userId = "";
	
	public MulticallMyMediaParser()
	{
		userId = ChatData.getInstance().getAccId();
	}

	@Override
	public Object parse(JSONObject section) {
		super.parse(section);
		JSONObject jsonPics = null;
		Media[] myMedia = new Media[0];
		int totalCnt = 0;
		try {
			if (error == 0) {
				section = section.getJSONObject("data");
				// A missing inner data object is tolerated: totalCnt is still read and the gallery
				// stays empty.
				try {
					jsonPics = section.getJSONObject("data");
				} catch (Exception e) {
				}
				totalCnt = DataParser.getInt(section, "totalCnt");
				if (jsonPics != null) {
					Iterator<String> it = jsonPics.keys();
					List<String> ids = new ArrayList<String>();
					while (it.hasNext()) {
						ids.add((String) it.next());
					}
					
					// The array is sized from the key count, so each id takes the next slot in key
					// order.
					myMedia = new Media[ids.size()];
					JSONObject picJSONObject;
					int i = 0;
					for(final String id : ids) {
						picJSONObject = jsonPics.getJSONObject(id);
						final Media media = new Media();
						media.setMediaId(id);
						media.setMediaUrl(DataParser.getString(picJSONObject, "mediaUrl"));
						media.setDescription(DataParser.getString(picJSONObject, "descr"));
						media.setRating(DataParser.getLong(picJSONObject, "rating"));
						media.setOwner(userId);
						
						myMedia[i++] = media;
					}
				}
			}
		} catch (Exception e) {
			PCAUtils.log(e);
		}
		// This is called on every path. On error it stores an empty array with a count of 0.
		ChatData.getInstance().setMyGallery(myMedia, totalCnt);
		// For example, a stored gallery of 10 items with totalCnt 12 leads to another myGallery
		// request. The empty reset before it happens only when this response carried no entries.
		if (ChatData.getInstance().getMyProfile().getGallery().getGallery().length != totalCnt) {
			if (jsonPics == null  ||  jsonPics.length() == 0) {
				ChatData.getInstance().getMyProfile().setGallery(new Media[0], 0L);
			}
			RequestMaker.getInstance().myGallery();
		}
		return new Object[]{"myGalleryLoaded", null, error};
	}

}
