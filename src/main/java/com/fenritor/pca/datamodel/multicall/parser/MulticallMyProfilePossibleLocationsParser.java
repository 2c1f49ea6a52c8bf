/*
 * Builds the user's possible locations from a response whose data.data object maps numeric ids to
 * entries with location, group and priority fields. It stores them as a MyLocation array in
 * ChatData, then returns a myLocationsLoaded event of event name, null payload and error code. The
 * array is stored even when error is non-zero, in which case it is empty.
 */
package com.fenritor.pca.datamodel.multicall.parser;

import com.fenritor.pca.datamodel.ChatData;
import com.fenritor.pca.datamodel.chat.MyLocation;
import com.fenritor.pca.datamodel.parsers.BaseImplementation;
import com.fenritor.pca.datamodel.util.DataParser;
import com.fenritor.pca.utils.PCAUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class MulticallMyProfilePossibleLocationsParser extends BaseImplementation {
	@Override
	public Object parse(JSONObject jobj) {
		super.parse(jobj);
		MyLocation[] res = new MyLocation[0];
			
		if (error == 0) {
			try {
				// locations are keyed by their id inside data.data
				JSONObject locations = jobj.getJSONObject("data").getJSONObject("data");

				
				// Keys are copied into a list first so the result array can be sized before
				// filling; entries follow whatever order keys() yields.
				List<String> keys = new ArrayList<String>();
				Iterator<String> it = locations.keys();
				while (it.hasNext()) {
					keys.add(it.next());
				}
				
				res = new MyLocation[keys.size()];
				int position = 0;
				for (String key : keys) {
					JSONObject location = locations.getJSONObject(key);
					MyLocation loc = new MyLocation();
					// Each key must be a decimal integer, so "17" becomes id 17; a non-numeric key
					// throws and is logged by the catch below.
					loc.setId(Integer.parseInt(key));
					loc.setLoc(DataParser.getString(location, "location"));
					loc.setGroup(DataParser.getString(location, "group"));
					loc.setPriority(DataParser.getInt(location, "priority"));
					res[position++] = loc;
				}
				
			} catch (Exception e) {
			    PCAUtils.log(e);
			}			
		}
		
		ChatData.getInstance().setMyLocations(res);
		return new Object[] {"myLocationsLoaded", null, error};		

	}
}
