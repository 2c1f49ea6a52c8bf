/*
 * Holds blacklist entries with a 600000 ms base lifetime. deserialize reads them from the JSON
 * array under the "blacklist" key and serialize writes them back, while getBlacklist requests
 * myBlackList from the server once the cached copy has expired.
 */
package com.fenritor.pca.datamodel.chat;

import com.fenritor.pca.datamodel.util.RequestMaker;
import com.fenritor.pca.utils.PCAUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class BlackList extends BaseClass implements Serializator {	
	private static final String BLACKLIST = "blacklist";
	
	private String blacks[] = null;
		
	public BlackList() {
		lifeTime = 600000L; 
	}
	
	public void deserialize(JSONObject blacklist) {
		try {
			try {
				JSONArray jArr = blacklist.getJSONArray(BLACKLIST);
				int length = jArr.length();
				// An empty array leaves blacks unchanged, so it may stay null.
				if(length > 0) {
					blacks = new String[length];
					for (int i = 0; i < length; ++i) {
						// Each element is stored as its toString form, so numbers in the array
						// become strings.
						blacks[i] = jArr.get(i).toString();
					}
				}
			} catch (Exception ex) {
				PCAUtils.log(ex);
			}
		} catch (Exception ex) {
			PCAUtils.log(ex);
		}
	}
	
	public JSONObject serialize() {
		JSONObject jsonObject = new JSONObject();
		
		JSONArray jArr = new JSONArray();
		try {
			// If blacks is null, the loop throws and the empty catch swallows it, so an empty
			// array is written under the key.
			for (int i = 0; i < blacks.length; i++) {
				jArr.put(blacks[i]);
			}
		} catch (Exception ex) {
		}		
		
		try {
			jsonObject.put(BLACKLIST, jArr);			
		} catch (Exception ex) {
		}
		
		return jsonObject;
	}
	
	public void setBlacklist(String[] blacklist) {
		refreshValidTill();
		this.blacks = blacklist;
	}
		
	public String[] getBlacklist() {
		checkDataIsActual();
		return this.blacks;
	}

	@Override
	public void sendServerRequest() {
		RequestMaker.getInstance().myBlackList();
	}
}
