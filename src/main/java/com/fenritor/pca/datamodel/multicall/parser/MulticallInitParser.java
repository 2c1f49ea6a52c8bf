/*
 * Takes the session id and the WebSockets flag from the data object and stores both. When a
 * non-empty session id is already held and differs from the new one, ChatData is recreated and
 * showTermsOfService is sent before the new id is saved.
 */
package com.fenritor.pca.datamodel.multicall.parser;

import com.fenritor.pca.ApplicationFacade;
import com.fenritor.pca.datamodel.ChatData;
import com.fenritor.pca.datamodel.chat.Settings;
import com.fenritor.pca.datamodel.parsers.BaseImplementation;
import com.fenritor.pca.utils.PCAUtils;

import org.json.JSONObject;

public class MulticallInitParser extends BaseImplementation {

	@Override
	public Object parse(JSONObject section) {
		super.parse(section);
		try {
			JSONObject data = section.getJSONObject("data");
			String sessId = data.getString("sessId");
			// This defaults to false when the key is absent.
			boolean isWebSockets = data.optBoolean("useWebSockets", false);
			
			// The empty check keeps a first session from resetting anything: with "" stored and
			// "abc" received, only setSessId runs.
			if (!"".equals(ChatData.getInstance().getSessId())  && !sessId.equals(ChatData.getInstance().getSessId())) {
				ChatData.recreate();
				ApplicationFacade.getInst().sendNotification("showTermsOfService", null, null);
			}
			
			Settings.getSettings().setUseWebSockets(isWebSockets);
			
			// The id is written after any recreate above, so it is set on whatever instance
			// getInstance returns then.
			ChatData.getInstance().setSessId(sessId);
		} catch (Exception e) {
			PCAUtils.log(e);
		}
		return new Object[]{"initLoaded", null, error};
	}
}
