// Small working replacement of the app's chat server, for runs and tests (stubs/): one multicall command.
package chatserver;

import org.json.JSONException;
import org.json.JSONObject;

/** Runs one section; returns its "data" value (JSONObject/JSONArray/String/Number/Boolean or JSONObject.NULL). */
public interface Command {
	Object run(Session s, JSONObject params) throws Fail, JSONException;
}
