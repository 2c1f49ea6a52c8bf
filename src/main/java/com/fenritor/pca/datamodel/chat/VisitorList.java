/*
 * Caches the list of profile visitors, requested through RequestMaker, and sets the inherited
 * lifeTime to 600000. The setter calls refreshValidTill before storing and the getter calls
 * checkDataIsActual before returning. The JSON methods read nothing and write an empty object.
 */
package com.fenritor.pca.datamodel.chat;

import com.fenritor.pca.datamodel.util.RequestMaker;

import java.util.List;

import org.json.JSONObject;

public class VisitorList extends BaseClass implements Serializator {
	private List<Visitor> visitorList = null;

	public VisitorList() {
		lifeTime = 600000;
	}

	public void deserialize(JSONObject jo) {
	}

	public JSONObject serialize() {
		JSONObject jsonObject = new JSONObject();
		return jsonObject;
	}

	public void setVisitorlist(List<Visitor> visitorlist) {
		refreshValidTill();
		this.visitorList = visitorlist;
	}

	public List<Visitor> getVisitorlist() {
		checkDataIsActual();
		return visitorList;
	}

	@Override
	public void sendServerRequest() {
		RequestMaker.getInstance().getMyProfileVisitsLog();
	}

}
