/*
 * Caches the list of profile voters, requested through RequestMaker, and sets the inherited
 * lifeTime to 600000. The setter calls refreshValidTill before storing and the getter calls
 * checkDataIsActual before returning. The JSON methods read nothing and return an empty object.
 */
package com.fenritor.pca.datamodel.chat;

import com.fenritor.pca.datamodel.util.RequestMaker;

import java.util.List;

import org.json.JSONObject;

public class VoterList extends BaseClass implements Serializator {

	private List<Voter> voterList = null;

	public VoterList() {
		lifeTime = 600000;
	}

	public void deserialize(JSONObject jo) {
	}

	public JSONObject serialize() {
		JSONObject jsonObject = new JSONObject();
		return jsonObject;
	}

	public void setVoterlist(List<Voter> voterlist) {
		refreshValidTill();
		this.voterList = voterlist;
	}

	public List<Voter> getVoterlist() {
		checkDataIsActual();
		return voterList;
	}

	@Override
	public void sendServerRequest() {
		RequestMaker.getInstance().getMyProfileVotedBy();
	}

}
