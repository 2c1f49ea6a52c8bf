// Small working replacement of the app's chat server, for runs and tests (stubs/): rooms, room messages and users' own rooms.
package chatserver;

import static chatserver.ChatServer.obj;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

class Rooms {
	/** system rooms: name, ico, topic */
	static final String[][] SYSTEM = { { "Lobby", "lobby", "Say hello" }, { "Flirt", "flirt", "Meet someone" }, { "Music", "music", "What are you listening to?" },
			{ "Sports", "sports", "Games and teams" }, { "Movies", "movies", "Films and series" } };
	/** smileys the client knows without an image pack; the code is their characters' decimal values joined by '-' */
	static final String[] SMILEYS = { "(A)", "(B)", "(D)", "(F)", "(L)", "(N)", "(O)", "(Q)", "(S)", "8-|", ":/", "8|", ":(", ":)", ":?", ":D", ":O", ":P", ":Z", ":|", "=D" };
	static final int KEEP = 200, PAGE = 50;

	static class Room {
		final int id;
		String name, ico = "", topic = "", type = "system", owner = "";
		final Set<Account> members = new LinkedHashSet<Account>();
		final List<JSONObject> msgs = new ArrayList<JSONObject>();

		Room(int id) {
			this.id = id;
		}
	}

	/** a user's own room: status "new" (awaiting approval), "rejected" (in moderation; a new request replaces it), "closed" (approved, not open), "active" (open, in the room list) */
	static class Own {
		String status = "new", name;
		Room room;
	}

	final ChatServer c;
	final Map<Integer, Room> list = new LinkedHashMap<Integer, Room>();
	final Map<Account, Own> own = new HashMap<Account, Own>();

	Rooms(ChatServer c) {
		this.c = c;
		for (String[] r : SYSTEM) {
			Room room = new Room(c.nextRoomId());
			room.name = r[0];
			room.ico = r[1];
			room.topic = r[2];
			list.put(room.id, room);
		}
	}

	JSONArray of(Account a) {
		JSONArray out = new JSONArray();
		for (Room r : list.values())
			if (r.members.contains(a))
				out.put(r.id);
		return out;
	}

	void leaveAll(Account a) {
		for (Room r : new ArrayList<Room>(list.values()))
			leave(r, a);
	}

	boolean leave(Room r, Account a) {
		boolean was = r.members.remove(a);
		if (r.members.isEmpty() && "user".equals(r.type)) {
			list.remove(r.id);
			own.get(c.account(r.owner)).status = "closed";
		}
		return was;
	}

	Room room(JSONObject p) throws Fail {
		String id = p.optString("roomId").trim();
		if (id.isEmpty() || id.equals("0"))
			throw new Fail(1);
		Room r = id.matches("\\d{1,9}") ? list.get(Integer.valueOf(id)) : null;
		if (r == null)
			throw new Fail(2);
		return r;
	}

	int online(Room r) {
		int n = 0;
		for (Account a : r.members)
			if (c.online(a))
				n++;
		return n;
	}

	JSONObject info(Room r) {
		return obj("roomId", r.id, "name", r.name, "ico", r.ico, "userCnt", online(r), "topic", r.topic, "type", r.type, "owner", r.owner);
	}

	static JSONArray parts(String text) {
		JSONArray out = new JSONArray();
		StringBuilder plain = new StringBuilder();
		for (int i = 0; i < text.length();) {
			String sm = null;
			for (String x : SMILEYS)
				if (text.startsWith(x, i))
					sm = x;
			if (sm == null) {
				plain.append(text.charAt(i++));
				continue;
			}
			if (plain.length() > 0)
				out.put(obj("tag", "text", "alt", plain.toString()));
			plain.setLength(0);
			StringBuilder code = new StringBuilder();
			for (char ch : sm.toCharArray())
				code.append(code.length() > 0 ? "-" : "").append((int) ch);
			out.put(obj("tag", "smiley", "alt", sm, "src", code.toString()));
			i += sm.length();
		}
		if (plain.length() > 0 || out.length() == 0)
			out.put(obj("tag", "text", "alt", plain.toString()));
		return out;
	}

	/** a message in the client's RoomMessage form (plus roomId); to may be null */
	public static JSONObject message(ChatServer c, long roomId, Account from, String type, String text, Account to) {
		JSONObject m = obj("msgId", c.nextId(), "msgTime", c.now(), "roomId", roomId, "fromAccId", from.accId, "fromNick", from.nick,
				"msgType", type, "msgText", parts(text));
		if (to != null)
			ChatServer.put(m, "toAccId", to.accId);
		return m;
	}

	/** the message as the viewer gets it, or null when the viewer may not see it */
	JSONObject view(JSONObject m, Account viewer) {
		String t = m.optString("msgType"), from = m.optString("fromAccId");
		String me = viewer == null ? null : viewer.accId;
		if (!t.startsWith("public") && !from.equals(me) && !m.optString("toAccId").equals(me))
			return null;
		Account f = c.account(from);
		return obj("msgId", m.opt("msgId"), "msgTime", m.opt("msgTime"), "roomId", m.opt("roomId"), "fromAccId", from, "fromNick", m.opt("fromNick"),
				"msgType", t, "toAccId", m.opt("toAccId"), "msgText", m.opt("msgText"), "canWritePrivate", f != null && f != viewer && f.acceptWhispers);
	}

	void add(Room r, JSONObject m) {
		r.msgs.add(m);
		if (r.msgs.size() > KEEP)
			r.msgs.remove(0);
		// not to the sender: its write fetches the room's messages in the same batch, and a push would list it twice
		for (Account a : r.members) {
			JSONObject v = view(m, a);
			if (v != null && !v.optString("msgType").equals("room_welcome") && !a.accId.equals(m.optString("fromAccId")))
				c.push(a, obj("msg", v));
		}
	}

	JSONObject messages(Room r, Account viewer) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject m : r.msgs) {
			JSONObject v = view(m, viewer);
			if (v != null)
				l.add(v);
		}
		JSONObject out = new JSONObject();
		for (JSONObject m : l.subList(Math.max(0, l.size() - PAGE), l.size()))
			ChatServer.put(out, "" + m.opt("msgId"), m);
		return out;
	}

	boolean enter(Room r, Account a) {
		if (!r.members.add(a))
			return true;
		add(r, message(c, r.id, a, "room_welcome", r.name, a));
		return false;
	}

	String text(JSONObject p) throws Fail {
		String t = p.optString("msgText").trim();
		if (t.isEmpty())
			throw new Fail(4);
		return t;
	}

	static Rooms install(final ChatServer c) {
		final Rooms rs = new Rooms(c);
		c.on("getRoomlist", false, (s, p) -> {
			JSONObject out = new JSONObject();
			for (Room r : rs.list.values())
				out.put("" + r.id, rs.info(r));
			return out;
		});
		c.on("getRoomInfo", false, (s, p) -> {
			JSONObject i = rs.info(rs.room(p));
			i.remove("roomId");
			return i;
		});
		c.on("roomEnter", true, (s, p) -> obj("alreadyInRoom", rs.enter(rs.room(p), s.account)));
		c.on("roomLeave", true, (s, p) -> obj("alreadyNotInRoom", !rs.leave(rs.room(p), s.account)));
		c.on("getRoomUsers", false, (s, p) -> {
			JSONArray out = new JSONArray();
			for (Account a : rs.room(p).members)
				if (c.online(a))
					out.put(a.accId);
			return out;
		});
		c.on("getRoomMessages", false, (s, p) -> rs.messages(rs.room(p), s.account));
		c.on("roomWritePublic", true, (s, p) -> {
			Room r = rs.room(p);
			JSONObject m = message(c, r.id, s.account, "public", rs.text(p), null);
			rs.add(r, m);
			return obj("msgId", m.opt("msgId"));
		});
		c.on("roomWritePrivate", true, (s, p) -> {
			Room r = rs.room(p);
			String t = rs.text(p);
			Account to = c.account(p.optString("toAccId"));
			if (to == null || to == s.account || !to.acceptWhispers || to.blacklist.contains(s.account))
				throw new Fail(6);
			JSONObject m = message(c, r.id, s.account, "private", t, to);
			rs.add(r, m);
			return obj("msgId", m.opt("msgId"));
		});
		c.on("getRoomsIAmIn", true, (s, p) -> obj("room", rs.of(s.account), "dialog", c.dialogs.apply(s.account)));
		c.on("myRoomRequest", true, (s, p) -> {
			String name = p.optString("name").trim();
			if (rs.own.containsKey(s.account) && !rs.own.get(s.account).status.equals("rejected"))
				throw new Fail(1);
			if (name.isEmpty() || name.length() > 30 || !name.matches("[\\p{L}\\p{N} _.-]+"))
				throw new Fail(2);
			for (Room r : rs.list.values())
				if (r.name.equalsIgnoreCase(name))
					throw new Fail(3);
			for (Own o : rs.own.values())
				if (!o.status.equals("rejected") && o.name.equalsIgnoreCase(name))
					throw new Fail(3);
			Own o = new Own();
			o.name = name;
			o.room = new Room(c.nextRoomId());
			o.room.name = name;
			o.room.type = "user";
			o.room.owner = s.account.accId;
			rs.own.put(s.account, o);
			return obj("id", o.room.id);
		});
		c.on("myRoomStatus", true, (s, p) -> {
			Own o = rs.own.get(s.account);
			return o == null ? obj("status", "", "name", "", "roomId", 0) : obj("status", o.status, "name", o.name, "roomId", o.room.id);
		});
		c.on("myRoomCreate", true, (s, p) -> {
			Own o = rs.own.get(s.account);
			if (o == null || o.status.equals("new") || o.status.equals("rejected"))
				throw new Fail(3);
			o.status = "active";
			rs.list.put(o.room.id, o.room);
			rs.enter(o.room, s.account);
			return obj("roomId", o.room.id, "data", rs.messages(o.room, s.account));
		});
		return rs;
	}

	/** moderation of a requested own room: approved becomes "closed" (ready to open), else "rejected", its name still told by myRoomStatus */
	void approve(Account a, boolean ok) {
		Own o = own.get(a);
		if (o != null && o.status.equals("new")) {
			if (ok)
				o.status = "closed";
			else
				o.status = "rejected";
		}
	}
}
