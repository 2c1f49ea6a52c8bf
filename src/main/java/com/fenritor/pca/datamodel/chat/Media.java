/*
 * Represents one media item with id, URL, description, rating and owner, read from and written to
 * JSON field by field. The isCanShow flag lives only in memory: serialize leaves it out and
 * deserialize does not set it, so it comes from setOwner or setCanShow.
 */
package com.fenritor.pca.datamodel.chat;

import com.fenritor.pca.datamodel.ChatData;
import com.fenritor.pca.datamodel.util.DataParser;
import com.fenritor.pca.utils.PCAUtils;

import org.json.JSONObject;

public class Media {
	private static final String MEDIA_ID = "mediaId";	
	private static final String MEDIA_URL = "mediaUrl";
	private static final String DESCRIPTION = "description";
	private static final String RATING = "rating";
	private static final String OWNER = "owner";	
	
	private long mediaId = 0;
	private String mediaUrl = "";
	private String description = "";
	private long rating = 0;
	private String owner = "";
	private boolean isCanShow = false;
	
	
	
	/**
	 * A mediaId failure is logged and parsing continues; the early return happens only if logging
	 * itself throws. Each later field has its own try, so a missing field keeps its previous value
	 * and the rest still load.
	 */
	public void deserialize(JSONObject outer) {
		try {
			mediaId = DataParser.getLong(outer, MEDIA_ID);
		 } catch (Exception e) {
			 try {
				 PCAUtils.log(e);
			 } catch (Exception e2) {
				 PCAUtils.log(e2);
				 return;
			 }
		 }
		
		try {
			try {
				mediaUrl = DataParser.getString(outer, MEDIA_URL);
			} catch (Exception e) {
				PCAUtils.log(e);
			}
			
			try {
				description = DataParser.getString(outer, DESCRIPTION);
			} catch (Exception e) {
				PCAUtils.log(e);
			}
			
			try {
				rating = DataParser.getLong(outer, RATING);
			} catch (Exception e) {
				PCAUtils.log(e);
			}
			
			try {
				owner = DataParser.getString(outer, OWNER);
			} catch (Exception e) {
				PCAUtils.log(e);
			}
		} catch (Exception e) {
			PCAUtils.log(e);
		}
	}
	
	
	/**
	 * Each field is put in its own try, so one failing put does not stop the others.
	 */
	public JSONObject serialize() {
		JSONObject out = new JSONObject();
		try {
			out.put(MEDIA_ID, mediaId);
		} catch (Exception e) {};
		
		try {
			out.put(MEDIA_URL, mediaUrl);
		} catch (Exception e) {};
		
		try {
			out.put(DESCRIPTION, description);
		} catch (Exception e) {};
		
		try {
			out.put(RATING, rating);
		} catch (Exception e) {};
		
		try {
			out.put(OWNER, owner);
		} catch (Exception e) {};
		return out;
	}
	
	
	public long getMediaId() {
		return mediaId;
	}
	
	
	public void setMediaId(long mediaId) {
		this.mediaId = mediaId;
	}
	
	/**
	 * A string that does not parse, such as "12a" or null, is logged and leaves the previous id in
	 * place.
	 */
	public void setMediaId(String mediaId) {
		try {
			this.mediaId = Long.parseLong(mediaId);
		} catch (Throwable t) {
			PCAUtils.log(t);
		}
	}
	
	
	public String getMediaUrl() {
		return mediaUrl;
	}
	
	
	public void setMediaUrl(String mediaUrl) {
		this.mediaUrl = mediaUrl;
	}
	
	
	public String getDescription() {
		return description;
	}
	
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	
	public long getRating() {
		return rating;
	}
	
	
	public void setRating(long rating) throws Exception {
		this.rating = rating;
	}

	public String getOwner() {
		return owner;
	}

	
	/**
	 * Marks the item showable when the new owner is the current account; a different owner leaves
	 * the flag as it was instead of clearing it.
	 */
	public void setOwner(String owner) {
		this.owner = owner;
		if (isMy()) isCanShow = true;
	}

	
	/**
	 * owner must be non-null, since equals is called on it.
	 */
	public boolean isMy() {
		return owner.equals(ChatData.getInstance().getAccId());
	}

	
	public boolean isCanShow() {
		return isCanShow;
	}
	
	/**
	 * True for ratings up to 3: the default 0 and 3 give true, 4 gives false.
	 */
	public boolean isModerated() {
		return getRating() <= 3;
	}
	
	
	public void setCanShow(boolean isCanShow) {
		this.isCanShow = isCanShow;
	}
	
	
}
