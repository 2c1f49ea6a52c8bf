// Small working replacement of the app's chat server, for runs and tests (stubs/): HTTP server, multicall envelope, sessions, events, socket channel.
package chatserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.function.ToDoubleFunction;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Paths: POST /mc2/1.07/ (multicall), GET|POST /chat/{connect,poll,send,close}?s=sessId (socket channel,
 * see io.socket.SocketIO and assets/ws/ws.html); other paths are added with handle().
 * Ids: nextId() for messages, media, inbox, requests (from 1); rooms 1..999999 (nextRoomId);
 * dialogs from 1000000 (nextDialogId), so room and dialog ids never meet.
 * Every multicall request and every admin hook runs under this object's lock.
 */
public class ChatServer {
	public static final String MULTICALL = "/mc2/1.07/", CHANNEL = "/chat/";
	static final long ONLINE_SECONDS = 90, POLL_SECONDS = 20;

	final Map<String, Command> cmds = new HashMap<String, Command>();
	final Set<String> loginCmds = new HashSet<String>();
	final Map<String, HttpHandler> paths = new LinkedHashMap<String, HttpHandler>();
	final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	final Map<String, Session> sessions = new LinkedHashMap<String, Session>();
	final Map<String, Session> devices = new HashMap<String, Session>();
	final List<BiConsumer<Session, JSONArray>> replyHooks = new ArrayList<BiConsumer<Session, JSONArray>>();
	/** myProfileEdit: property name -> handler (params {prop, value}); unknown property is error 1 */
	public final Map<String, Command> profileEdit = new HashMap<String, Command>();
	/** restore-password mails "sent": {to, accId, time} */
	public final List<JSONObject> mails = new ArrayList<JSONObject>();
	/** dialog ids an account is in (getRoomsIAmIn.dialog); set by the dialogs part */
	public Function<Account, JSONArray> dialogs = a -> new JSONArray();
	/** rating of an account for getTopPeoples; set by the votes part */
	public ToDoubleFunction<Account> rating = a -> 0;
	/** all media for getTopMedia: {mediaId, descr, mediaUrl, owner, rating}; set by the media part */
	public Supplier<List<JSONObject>> media = ArrayList::new;
	final AtomicInteger ids = new AtomicInteger(), roomIds = new AtomicInteger(), dialogIds = new AtomicInteger(999999);
	final SecureRandom random = new SecureRandom();
	String minVersion;
	HttpServer http;
	final Rooms rooms;

	public ChatServer() {
		Core.install(this);
		rooms = Rooms.install(this);
		// other parts: one X.install(this); line each
		Profiles.install(this);
		Friends.install(this);
		Dialogs.install(this);
		Inbox.install(this);
		Media.install(this);
		Credits.install(this);
		Misc.install(this);
	}

	/** JSONObject from key, value pairs (org.json here throws checked exceptions) */
	public static JSONObject obj(Object... kv) {
		JSONObject o = new JSONObject();
		try {
			for (int i = 0; i < kv.length; i += 2)
				o.put((String) kv[i], kv[i + 1]);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return o;
	}

	public static void main(String[] args) throws IOException {
		new ChatServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
	}

	public void start(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.setExecutor(Executors.newCachedThreadPool());
		http.createContext(MULTICALL, this::multicall);
		http.createContext(CHANNEL, this::channel);
		for (Map.Entry<String, HttpHandler> e : paths.entrySet())
			http.createContext(e.getKey(), e.getValue());
		http.start();
	}

	public void stop() {
		http.stop(0);
		((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** full URL of a path on this server */
	public String url(String path) {
		return "http://127.0.0.1:" + port() + path;
	}

	/** registers an HTTP path (before or after start) */
	public void handle(String path, HttpHandler h) {
		paths.put(path, h);
		if (http != null)
			http.createContext(path, h);
	}

	/** registers (or replaces) a multicall command */
	public void on(String cmd, boolean needsLogin, Command c) {
		cmds.put(cmd, c);
		if (needsLogin)
			loginCmds.add(cmd);
		else
			loginCmds.remove(cmd);
	}

	/** called for each reply with its session and events array, e.g. to repeat pending events */
	public void onReply(BiConsumer<Session, JSONArray> h) {
		replyHooks.add(h);
	}

	public long now() {
		return System.currentTimeMillis() / 1000;
	}

	public int nextId() {
		return ids.incrementAndGet();
	}

	public int nextRoomId() {
		return roomIds.incrementAndGet();
	}

	public int nextDialogId() {
		return dialogIds.incrementAndGet();
	}

	public synchronized Account account(String accId) {
		return accId == null ? null : accounts.get(accId);
	}

	public synchronized Account byEmail(String email) {
		for (Account a : accounts.values())
			if (a.email.equalsIgnoreCase(email))
				return a;
		return null;
	}

	public synchronized Account byNick(String nick) {
		for (Account a : accounts.values())
			if (a.nick.equalsIgnoreCase(nick))
				return a;
		return null;
	}

	public synchronized Collection<Account> accounts() {
		return new ArrayList<Account>(accounts.values());
	}

	public synchronized Collection<Session> sessions() {
		return new ArrayList<Session>(sessions.values());
	}

	synchronized Account newAccount() {
		Account a = new Account("u" + nextId());
		a.registered = now();
		accounts.put(a.accId, a);
		return a;
	}

	/** a session is online while it was seen in the last 90 s */
	boolean online(Session s) {
		return s.lastSeen + ONLINE_SECONDS >= now();
	}

	public synchronized boolean online(Account a) {
		for (Session s : sessions.values())
			if (s.account == a && online(s))
				return true;
		return false;
	}

	/** queues an event for every session of the account */
	public synchronized void event(Account a, int type, JSONObject data) {
		for (Session s : sessions.values())
			if (s.account == a)
				s.events.add(obj("type", type, "data", data == null ? new JSONObject() : data));
	}

	/** live message {"msg":{...}} to every open socket channel of the account */
	public synchronized void push(Account a, JSONObject msg) {
		for (Session s : sessions.values()) {
			LinkedBlockingQueue<JSONObject> q = s.channel;
			if (s.account != a || q == null)
				continue;
			if (s.lastPoll + 3 * POLL_SECONDS < now())
				s.channel = null;
			else
				q.offer(msg);
		}
	}

	/** base Profile of a for a viewer (null = anonymous); other parts may add fields */
	public synchronized JSONObject profile(Account a, Account viewer) {
		long age = (now() - a.birthday) / (365L * 24 * 3600 + 6 * 3600);
		return obj("accId", a.accId, "nick", a.nick, "gender", a.gender, "age", age, "birthday", a.birthday, "motto", a.motto,
				"userPic", a.userPic, "country", a.country, "isOnline", online(a), "isFriend", false, "isBlacklisted", false,
				"isBlacklistedBy", false, "canInbox", true, "canRequestDialog", a != viewer, "voteCnt", 0, "voteSum", 0, "myVote", 0,
				"canBeFriended", a != viewer, "canBeVoted", a != viewer, "rooms", rooms.of(a));
	}

	// admin / test hooks

	public synchronized void ban(String accId, long tillSeconds) {
		Account a = account(accId);
		a.bannedTill = tillSeconds;
		event(a, 4, obj("till", tillSeconds));
	}

	/** type 5 info, 6 close app, 7 update (url) */
	public synchronized void message(String accId, int type, String title, String msg, String url) {
		event(account(accId), type, url == null ? obj("title", title, "msg", msg) : obj("title", title, "msg", msg, "url", url));
	}

	/** moderation of a user's requested own room (myRoomRequest): ok = approved, else rejected */
	public synchronized void approveRoom(String accId, boolean ok) {
		rooms.approve(account(accId), ok);
	}

	/** clients that send an older auth.version get event 1 once per session */
	public synchronized void setMinVersion(String v) {
		minVersion = v;
		for (Session s : sessions.values())
			s.versionWarned = false;
	}

	/** forgets the account's sessions, as a server restart would: their next request gets event 2 (wrong session) */
	public synchronized void forgetSessions(String accId) {
		Account a = account(accId);
		sessions.values().removeIf(s -> s.account == a);
		devices.values().removeIf(s -> s.account == a);
	}

	static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(i < x.length ? num(x[i]) : 0, i < y.length ? num(y[i]) : 0);
			if (d != 0)
				return d;
		}
		return 0;
	}

	static int num(String s) {
		String d = s.replaceAll("\\D.*", "");
		return d.isEmpty() ? 0 : Integer.parseInt(d);
	}

	// multicall

	void multicall(HttpExchange ex) throws IOException {
		String body = new String(read(ex.getRequestBody()), StandardCharsets.UTF_8);
		JSONObject reply;
		synchronized (this) {
			reply = answer(body, ex.getRequestHeaders().getFirst("Device-UID"));
		}
		send(ex, 200, "application/json; charset=UTF-8", reply.toString());
	}

	JSONObject answer(String body, String deviceHeader) {
		JSONObject auth = obj("server_time", now()), data = new JSONObject(), reply = obj("auth", auth, "data", data);
		JSONArray events = new JSONArray();
		JSONObject req = parse(body), rauth = req.optJSONObject("auth"), rdata = req.optJSONObject("data");
		if (rauth == null)
			rauth = new JSONObject();
		if (rdata == null)
			rdata = new JSONObject();
		Session s = null;
		if (rauth.has("sessId")) {
			s = sessions.get(rauth.optString("sessId"));
			if (s == null)
				events.put(obj("type", 2, "data", new JSONObject()));
		} else {
			String dev = rauth.optString("deviceId", "null");
			if ("null".equals(dev) || dev.isEmpty())
				dev = deviceHeader == null ? "anon" + nextId() : deviceHeader;
			s = devices.get(dev);
			if (s == null) {
				s = new Session(Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong()), dev);
				sessions.put(s.id, s);
				devices.put(dev, s);
			}
			// a client without sessId starts from scratch: its old login is gone
			logout(s);
		}
		if (s != null) {
			put(auth, "sessId", s.id);
			s.lastSeen = now();
			if (rauth.has("version"))
				s.version = rauth.optString("version").replace("/android", "");
			if (minVersion != null && !s.versionWarned && compareVersions(s.version == null ? "0" : s.version, minVersion) < 0) {
				s.versionWarned = true;
				events.put(obj("type", 1, "data", new JSONObject()));
			}
		}
		// a batch's login is handled first, so the batch's other sections see the session it logs in;
		// then higher prio first (a write before the fetch that the same batch holds for its list)
		List<String> keys = new ArrayList<String>();
		for (Iterator<String> it = rdata.keys(); it.hasNext();)
			keys.add(it.next());
		final JSONObject batch = rdata;
		keys.sort(java.util.Comparator.<String, Boolean>comparing(k -> batch.optJSONObject(k) == null || !"login".equals(batch.optJSONObject(k).optString("cmd")))
				.thenComparing(k -> batch.optJSONObject(k) == null ? 0 : -batch.optJSONObject(k).optInt("prio", 10)));
		for (String key : keys)
			put(data, key, section(s, rdata.optJSONObject(key)));
		if (s != null) {
			for (JSONObject e : s.events)
				events.put(e);
			s.events.clear();
			for (BiConsumer<Session, JSONArray> h : replyHooks)
				h.accept(s, events);
		}
		if (events.length() > 0)
			put(reply, "events", events);
		return reply;
	}

	JSONObject section(Session s, JSONObject sec) {
		int error = 0;
		Object out = null;
		try {
			if (s == null || sec == null)
				throw new Fail(100);
			String cmd = sec.optString("cmd");
			Command c = cmds.get(cmd);
			if (c == null)
				throw new Fail(100);
			if (loginCmds.contains(cmd) && s.account == null)
				throw new Fail(98);
			JSONObject params = sec.optJSONObject("params");
			out = c.run(s, params == null ? new JSONObject() : params);
		} catch (Fail f) {
			error = f.code;
		} catch (JSONException | RuntimeException e) {
			e.printStackTrace();
			error = 100;
		}
		return obj("error", error, "data", error != 0 ? new JSONObject() : out == null ? JSONObject.NULL : out);
	}

	static void put(JSONObject o, String k, Object v) {
		try {
			o.put(k, v);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	void logout(Session s) {
		Account a = s.account;
		s.account = null;
		if (a != null && !online(a))
			rooms.leaveAll(a);
	}

	static JSONObject parse(String body) {
		try {
			return new JSONObject(body);
		} catch (JSONException e) {
			return new JSONObject();
		}
	}

	// socket channel: connect (opens it), poll (waits up to 20 s, answers a JSON array of {"msg":..}), send ({"type":"id","data":{"id":sessId}} binds), close

	void channel(HttpExchange ex) throws IOException {
		String op = ex.getRequestURI().getPath().substring(CHANNEL.length()), sid = query(ex, "s");
		if (sid == null)
			sid = ex.getRequestHeaders().getFirst("s");
		byte[] body = read(ex.getRequestBody());
		Session s;
		LinkedBlockingQueue<JSONObject> q;
		synchronized (this) {
			s = sid == null ? null : sessions.get(sid);
			if ("send".equals(op)) {
				JSONObject m = parse(new String(body, StandardCharsets.UTF_8));
				if ("id".equals(m.optString("type")) && m.optJSONObject("data") != null)
					s = sessions.get(m.optJSONObject("data").optString("id"));
			}
			if (s == null || !(op.equals("connect") || op.equals("poll") || op.equals("send") || op.equals("close"))) {
				send(ex, 404, "text/plain", "unknown");
				return;
			}
			if (op.equals("close")) {
				q = s.channel;
				s.channel = null;
				if (q != null)
					q.offer(new JSONObject());
			} else if (s.channel == null) {
				s.channel = new LinkedBlockingQueue<JSONObject>();
			}
			s.lastPoll = now();
			q = s.channel;
		}
		JSONArray out = new JSONArray();
		if (op.equals("poll")) {
			try {
				JSONObject m = q.poll(POLL_SECONDS, TimeUnit.SECONDS);
				for (; m != null; m = q.poll())
					if (m.length() > 0)
						out.put(m);
			} catch (InterruptedException e) {
				return;
			}
			s.lastPoll = now();
		}
		send(ex, 200, "application/json; charset=UTF-8", out.toString());
	}

	static String query(HttpExchange ex, String name) {
		String q = ex.getRequestURI().getRawQuery();
		if (q != null)
			for (String p : q.split("&"))
				if (p.startsWith(name + "="))
					return URLDecoder.decode(p.substring(name.length() + 1), StandardCharsets.UTF_8);
		return null;
	}

	public static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		in.transferTo(b);
		return b.toByteArray();
	}

	public static void send(HttpExchange ex, int code, String type, String body) throws IOException {
		byte[] b = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.getResponseHeaders().set("Access-Control-Allow-Origin", "*");
		ex.sendResponseHeaders(code, b.length);
		try (OutputStream o = ex.getResponseBody()) {
			o.write(b);
		}
	}
}
