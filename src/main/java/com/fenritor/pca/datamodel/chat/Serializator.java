/*
 * Contract for objects that turn themselves into a JSON object and fill themselves back from one.
 */
package com.fenritor.pca.datamodel.chat;

import org.json.JSONObject;

public interface Serializator {
	public void deserialize(JSONObject jo);

	public JSONObject serialize();

}
