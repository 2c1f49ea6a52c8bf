/*
 * Turns the nested data array of a response into Voter entries, each with an account id, time and
 * vote value, and stores the list in ChatData. On a nonzero error nothing is stored and the status
 * flag is false.
 */
package com.fenritor.pca.datamodel.multicall.parser;

import com.fenritor.pca.datamodel.ChatData;
import com.fenritor.pca.datamodel.chat.Voter;
import com.fenritor.pca.datamodel.parsers.BaseImplementation;
import com.fenritor.pca.datamodel.util.DataParser;
import com.fenritor.pca.utils.PCAUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MulticallGetMyProfileVotedByParser extends BaseImplementation {
	
	@Override
	public Object parse(JSONObject section) {
		super.parse(section);
		boolean isSucc = false;
		List<Voter> voterList = new ArrayList<Voter>();
		
		if (error == 0) {
			// The flag is set before parsing starts, so a malformed array still reports success.
			isSucc = true;
			try {
				JSONArray dataSection = section.getJSONObject("data").getJSONArray("data");
				for( int i = 0; i < dataSection.length(); i += 1 ) {
					JSONObject voterDataObject = dataSection.getJSONObject(i);
					Voter voter = new Voter();
					voter.setAccId(DataParser.getString(voterDataObject, "accId"));
					voter.setTime(DataParser.getLong(voterDataObject, "time"));
					voter.setVote(DataParser.getInt(voterDataObject, "vote"));
					voterList.add(voter);
				}
			} catch (JSONException e) {
				PCAUtils.log(e);
			}
			// This is reached even after a JSONException, so ChatData gets only the voters read
			// before the failure, possibly none.
			ChatData.getInstance().setVoterlist(voterList);
			
		}
		return new Object[]{"myProfileVotedByLoaded", isSucc, error};
	}
}
