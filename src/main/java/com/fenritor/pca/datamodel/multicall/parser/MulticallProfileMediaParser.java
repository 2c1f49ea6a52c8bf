/*
 * Parses one page of a user's gallery, where data.data maps media ids to objects with mediaUrl and
 * descr. It hands the page and data.totalCnt to ChatData.setGallery. While pages come back
 * non-empty, the stored gallery stays under 500 items and its length differs from totalCnt, it
 * requests the next page from the stored length, so pages chain on their own. It returns
 * galleryLoaded when error is 0 and null otherwise.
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

public class MulticallProfileMediaParser extends BaseImplementation {
	public static final int MAX_MEDIAS_PER_REQUEST = 50;	
	protected String userId = "";
	
	public MulticallProfileMediaParser() {
		super();
	}
	
	public MulticallProfileMediaParser(final String userId) {
		super();
		this.userId = userId;
	}
	
	@Override
	public Object parse(JSONObject jobj) {
		super.parse(jobj);
		
		if (error == 0) {
			try {
				JSONObject data = jobj.getJSONObject("data");
				JSONObject medias = null;
				Media[] result = new Media[0];
				try {
					// A missing inner object is tolerated: result stays empty and totalCnt is
					// still read.
					medias = data.getJSONObject("data");
				} catch (Exception e) {
				}
				int totalCnt = DataParser.getInt(data, "totalCnt");
				if (medias != null) {
					List<String> keys = new ArrayList<String>();
					Iterator<String> it = medias.keys();
					while (it.hasNext()) {
						keys.add(it.next());
					}
					int position = 0;
					result = new Media[keys.size()];
					for (String key : keys) {
						JSONObject media = medias.getJSONObject(key);
						Media aMedia = new Media();
						aMedia.setMediaId(key);
						aMedia.setMediaUrl(DataParser.getString(media, "mediaUrl"));
						aMedia.setDescription(DataParser.getString(media, "descr"));
						aMedia.setOwner(userId);
						result[position++] = aMedia;
					}
				} 
								
				ChatData.getInstance().setGallery(userId, result, totalCnt);
				// Example: if the stored gallery holds 50 items after setGallery and totalCnt is
				// 120, gallery(userId, 50) is requested. Chaining stops when the stored length
				// reaches 120 or 500, or when a page comes back empty.
				if (result.length > 0 && ChatData.getInstance().getProfileById(userId).getGallery().getGallery().length < 500 && ChatData.getInstance().getProfileById(userId).getGallery().getGallery().length != totalCnt) {
					// do subsequent request
					RequestMaker.getInstance().gallery(userId, ChatData.getInstance().getProfileById(userId).getGallery().getGallery().length);
				}					
			} catch (Exception e) {
			    PCAUtils.log(e);
			}
			// The event is returned even when an exception was logged above.
			return new Object[] {"galleryLoaded", userId, error};
		} else {
			return null;
		}		
		
	}
}
