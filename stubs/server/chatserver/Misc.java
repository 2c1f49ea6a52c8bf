// Small working replacement of the app's chat server, for runs and tests (stubs/): banner state, GCM id, referrer, logs, feedback, install log (/install_log.php) and crash reports (/backtrace.php).
package chatserver;

import static chatserver.ChatServer.obj;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONObject;

/** What the clients reported, for tests: Misc.of(server).feedback etc. */
public class Misc {
	static final Map<ChatServer, Misc> ALL = new WeakHashMap<ChatServer, Misc>();
	/** feedback {accId (or null), message, time} */
	public final List<JSONObject> feedback = new ArrayList<JSONObject>();
	/** install logs {device_id, referrer or gcm_reg_id, time} */
	public final List<JSONObject> installs = new ArrayList<JSONObject>();
	/** crash reports as posted {stacktrace, deviceInfo}, plus time */
	public final List<JSONObject> crashes = new ArrayList<JSONObject>();
	/** setReferrer {device, accId (or null), referrer} */
	public final List<JSONObject> referrers = new ArrayList<JSONObject>();
	/** inAppLog and echoEvent sections {cmd, accId (or null), params} */
	public final List<JSONObject> logs = new ArrayList<JSONObject>();

	public static Misc of(ChatServer c) {
		return ALL.get(c);
	}

	static Object acc(Session s) {
		return s.account == null ? JSONObject.NULL : s.account.accId;
	}

	static void install(final ChatServer c) {
		final Misc m = new Misc();
		ALL.put(c, m);
		c.on("getBanner", false, (s, p) -> s.account != null && s.account.banner != null ? s.account.banner : obj("showBanners", 0));
		c.on("setGcmId", true, (s, p) -> {
			s.account.gcmId = p.optString("regId");
			return new JSONObject();
		});
		c.on("setReferrer", false, (s, p) -> {
			if (s.account != null)
				s.account.referrer = p.optString("referrer");
			m.referrers.add(obj("device", s.device, "accId", acc(s), "referrer", p.optString("referrer")));
			return new JSONObject();
		});
		c.on("inAppLog", false, (s, p) -> {
			m.logs.add(obj("cmd", "inAppLog", "accId", acc(s), "params", p));
			return new JSONObject();
		});
		c.on("echoEvent", false, (s, p) -> {
			m.logs.add(obj("cmd", "echoEvent", "accId", acc(s), "params", p));
			return new JSONObject();
		});
		// {"cmd":"feedback","params":{"message":text}} (the client build may name it "text")
		c.on("feedback", false, (s, p) -> {
			String t = p.optString("message", p.optString("text")).trim();
			if (t.isEmpty())
				throw new Fail(1);
			m.feedback.add(obj("accId", acc(s), "message", t, "time", c.now()));
			return new JSONObject();
		});
		c.handle("/install_log.php", ex -> {
			JSONObject e = obj("time", c.now());
			for (String k : new String[] { "device_id", "referrer", "gcm_reg_id" })
				if (ChatServer.query(ex, k) != null)
					ChatServer.put(e, k, ChatServer.query(ex, k));
			synchronized (c) {
				m.installs.add(e);
			}
			ChatServer.send(ex, 200, "text/plain", "OK");
		});
		c.handle("/backtrace.php", ex -> {
			JSONObject e = ChatServer.parse(new String(ChatServer.read(ex.getRequestBody()), StandardCharsets.UTF_8));
			ChatServer.put(e, "time", c.now());
			synchronized (c) {
				m.crashes.add(e);
			}
			ChatServer.send(ex, 200, "text/plain", "OK");
		});
	}
}
