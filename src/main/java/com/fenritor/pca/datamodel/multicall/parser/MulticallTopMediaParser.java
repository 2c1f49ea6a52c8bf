/*
 * Parses the top media list, found at data.data in the response, into Media objects and stores the
 * array in ChatData. It then returns a topIMediaLoaded event with the error code. On error the
 * stored list becomes an empty array.
 */
package com.fenritor.pca.datamodel.multicall.parser;

import com.fenritor.pca.datamodel.ChatData;
import com.fenritor.pca.datamodel.chat.Media;
import com.fenritor.pca.datamodel.parsers.BaseImplementation;
import com.fenritor.pca.datamodel.util.DataParser;
import com.fenritor.pca.utils.PCAUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class MulticallTopMediaParser extends BaseImplementation {

    public Object parse(JSONObject jsonData) {
    	super.parse(jsonData);
        Media imedias[] = new Media[0];
        if (error == 0) {
            try {
            	JSONObject jsonTopMedias = jsonData.getJSONObject("data");
            	
            	JSONArray jsonAllTopMedias = jsonTopMedias.getJSONArray("data");
            	
            	// Sized from the JSON array, so each element keeps the same index in the result.
            	imedias = new Media[jsonAllTopMedias.length()];
            	
            	for (int i=0; i < jsonAllTopMedias.length(); i++) {
            		JSONObject jsonTopMedia = jsonAllTopMedias.getJSONObject(i);
            		Media m = new Media();
            		// Each field is set in its own try block, so a bad or missing field leaves
            		// only that field unset and the item is still kept.
            		try {m.setMediaId(DataParser.getString(jsonTopMedia, "mediaId"));} catch (Exception e) {}
            		try {m.setDescription(DataParser.getString(jsonTopMedia, "descr"));} catch (Exception e) {}
            		try {m.setMediaUrl(DataParser.getString(jsonTopMedia, "mediaUrl"));} catch (Exception e) {}
            		try {m.setOwner(DataParser.getString(jsonTopMedia, "owner"));} catch (Exception e) {}
            		imedias[i] = m;
            	}
            }
            catch (Exception e) {
                // A failure outside the per-field blocks, such as a non-object element, stops the
                // loop; items parsed so far stay and later slots remain null.
                PCAUtils.log(e);
            }
        }
        ChatData.getInstance().setTopMedia(imedias);
        return new Object[]{"topIMediaLoaded", null, error};
    }

}
