/*
 * Turns the nested data array of a response into Visitor entries, each with an account id and a
 * visit time, and stores the list in ChatData. On a nonzero error nothing is stored and the status
 * flag is false.
 */
package com.fenritor.pca.datamodel.multicall.parser;

import com.fenritor.pca.datamodel.ChatData;
import com.fenritor.pca.datamodel.chat.Visitor;
import com.fenritor.pca.datamodel.parsers.BaseImplementation;
import com.fenritor.pca.datamodel.util.DataParser;
import com.fenritor.pca.utils.PCAUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MulticallGetMyProfileVisitsLogParser extends BaseImplementation {
	
	@Override
	public Object parse(JSONObject section) {
		super.parse(section);
		boolean isSucc = false;
		List<Visitor> visitorList = new ArrayList<Visitor>();
		
		if (error == 0) {
			// The flag is set before parsing starts, so a malformed array still reports success.
			isSucc = true;
			try {
				JSONArray dataSection = section.getJSONObject("data").getJSONArray("data");
				for( int i = 0; i < dataSection.length(); i += 1 ) {
					JSONObject visitDataObject = dataSection.getJSONObject(i);
					Visitor visitor = new Visitor();
					visitor.setAccId(DataParser.getString(visitDataObject, "accId"));
					visitor.setTime(DataParser.getLong(visitDataObject, "time"));
					visitorList.add(visitor);
				}
			} catch (JSONException e) {
				PCAUtils.log(e);
			}
			// This is reached even after a JSONException, so ChatData gets whatever visitors were
			// read before the failure, possibly an empty list.
			ChatData.getInstance().setVisitorlist(visitorList);
			
		}
		return new Object[]{"myProfileVisitsLogLoaded", isSucc, error};
	}
}
