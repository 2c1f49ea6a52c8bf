// Small working replacement of the app's chat server, for runs and tests (stubs/): 1-to-1 dialog requests and dialogs (ids from ChatServer.nextDialogId, apart from room ids).
package chatserver;

import static chatserver.ChatServer.obj;
import static chatserver.Profiles.acc;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

class Dialogs {
	/** a request lives (awaiting or rejected) this many seconds; accepting it later is error 1 */
	static final long REQUEST_TTL = 120;

	static class Request {
		final int id;
		final Account from, to;
		final long time;
		String status = "awaiting";

		Request(int id, Account from, Account to, long time) {
			this.id = id;
			this.from = from;
			this.to = to;
			this.time = time;
		}
	}

	static class Dialog {
		final int id;
		final Account a, b;
		/** participants that have not left */
		final Set<Account> in = new LinkedHashSet<Account>();
		final List<JSONObject> msgs = new ArrayList<JSONObject>();

		Dialog(int id, Account a, Account b) {
			this.id = id;
			this.a = a;
			this.b = b;
			in.add(a);
			in.add(b);
		}
	}

	final ChatServer c;
	final List<Request> requests = new ArrayList<Request>();
	final Map<Integer, Dialog> dialogs = new LinkedHashMap<Integer, Dialog>();

	Dialogs(ChatServer c) {
		this.c = c;
	}

	/** live requests (expired ones dropped) */
	List<Request> requests() {
		for (Iterator<Request> it = requests.iterator(); it.hasNext();)
			if (it.next().time + REQUEST_TTL < c.now())
				it.remove();
		return requests;
	}

	Request awaiting(Account from, Account to) {
		for (Request r : requests())
			if (r.from == from && r.to == to && r.status.equals("awaiting"))
				return r;
		return null;
	}

	/** the dialog of params.dialogId that a took part in */
	Dialog dialog(JSONObject p, Account a) throws Fail {
		long id = p.optLong("dialogId");
		if (id == 0)
			throw new Fail(1);
		Dialog d = dialogs.get((int) id);
		if (d == null || d.a != a && d.b != a)
			throw new Fail(2);
		return d;
	}

	void add(Dialog d, Account from, String type, String text) {
		JSONObject m = Rooms.message(c, d.id, from, type, text, from == d.a ? d.b : d.a);
		d.msgs.add(m);
		// not to the writer: its write fetches the dialog's messages in the same batch, and a push would list it twice
		for (Account x : d.in)
			if (x != from)
				c.push(x, obj("msg", m));
	}

	static void install(final ChatServer c) {
		final Dialogs ds = new Dialogs(c);
		c.dialogs = a -> {
			JSONArray out = new JSONArray();
			for (Dialog d : ds.dialogs.values())
				if (d.in.contains(a))
					out.put(d.id);
			return out;
		};
		// the target gets event 3 in each reply while the request is pending
		c.onReply((s, events) -> {
			if (s.account != null)
				for (Request r : ds.requests())
					if (r.to == s.account && r.status.equals("awaiting"))
						events.put(obj("type", 3, "data", obj("from", r.from.accId, "fromNick", r.from.nick)));
		});
		// 1 can't send to this user, 2 blacklisted by target
		c.on("dialogRequest", true, (s, p) -> {
			Account to = acc(c, p, "toAccId", 1, 1);
			if (to == s.account)
				throw new Fail(1);
			if (to.blacklist.contains(s.account))
				throw new Fail(2);
			ds.requests().removeIf(r -> r.from == s.account && r.to == to);
			Request r = new Request(c.nextId(), s.account, to, c.now());
			ds.requests.add(r);
			return obj("requestId", r.id);
		});
		c.on("getDialogRequestsStatus", true, (s, p) -> {
			JSONObject out = new JSONObject();
			for (Request r : ds.requests())
				if (r.from == s.account)
					out.put(r.to.accId, obj("timeAdded", r.time, "status", r.status));
			return out;
		});
		c.on("dialogAccept", true, (s, p) -> {
			Request r = ds.awaiting(c.account(p.optString("toAccId")), s.account);
			if (r == null)
				throw new Fail(1);
			ds.requests.remove(r);
			Dialog d = new Dialog(c.nextDialogId(), r.from, s.account);
			ds.dialogs.put(d.id, d);
			ds.add(d, s.account, "dialog_welcome", r.from.nick);
			return obj("id", d.id);
		});
		c.on("dialogReject", true, (s, p) -> {
			Request r = ds.awaiting(c.account(p.optString("toAccId")), s.account);
			if (r == null)
				throw new Fail(1);
			r.status = "rejected";
			return obj("method", true);
		});
		c.on("dialogCancel", true, (s, p) -> {
			Request r = ds.awaiting(s.account, c.account(p.optString("toAccId")));
			if (r == null)
				throw new Fail(1);
			ds.requests.remove(r);
			return new JSONObject();
		});
		c.on("dialogGetUsers", true, (s, p) -> {
			Dialog d = ds.dialog(p, s.account);
			return new JSONArray().put(d.a.accId).put(d.b.accId);
		});
		c.on("dialogGetMessages", true, (s, p) -> {
			JSONObject out = new JSONObject();
			for (JSONObject m : ds.dialog(p, s.account).msgs)
				out.put("" + m.get("msgId"), m);
			return out;
		});
		// 2 not in this dialog, 4 empty message, 6 the other side has left
		c.on("dialogWrite", true, (s, p) -> {
			Dialog d = ds.dialog(p, s.account);
			String t = p.optString("msgText").trim();
			if (!d.in.contains(s.account))
				throw new Fail(2);
			if (t.isEmpty())
				throw new Fail(4);
			if (d.in.size() < 2)
				throw new Fail(6);
			ds.add(d, s.account, "dialog", t);
			return obj("msgId", d.msgs.get(d.msgs.size() - 1).get("msgId"));
		});
		c.on("dialogLeave", true, (s, p) -> {
			Dialog d = ds.dialog(p, s.account);
			if (!d.in.contains(s.account))
				throw new Fail(2);
			ds.add(d, s.account, "dialog_left", s.account.nick);
			d.in.remove(s.account);
			return new JSONObject();
		});
	}
}
