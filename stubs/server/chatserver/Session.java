// Small working replacement of the app's chat server, for runs and tests (stubs/): one device's session (one per Device-UID, never reissued).
package chatserver;

import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONObject;

public class Session {
	public final String id;
	public final String device;
	/** null = not logged in */
	public Account account;
	/** client version as sent in auth.version ("x/android") */
	public String version;
	/** events queued for this session's next reply */
	final java.util.List<JSONObject> events = new java.util.ArrayList<JSONObject>();
	/** socket channel: messages waiting for the next poll; null while no channel is open */
	volatile LinkedBlockingQueue<JSONObject> channel;
	/** unix seconds of the last request / last channel poll */
	volatile long lastSeen, lastPoll;
	boolean versionWarned;

	Session(String id, String device) {
		this.id = id;
		this.device = device;
	}
}
