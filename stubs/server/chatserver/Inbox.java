// Small working replacement of the app's chat server, for runs and tests (stubs/): inbox mail between accounts (ids from ChatServer.nextId).
package chatserver;

import static chatserver.ChatServer.obj;
import static chatserver.Profiles.acc;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

class Inbox {
	static class Mail {
		final int id;
		final Account from, to;
		final String text;
		final long time;
		boolean seen;
		/** accounts that deleted the thread holding this mail */
		final Set<Account> deleted = new HashSet<Account>();

		Mail(int id, Account from, Account to, String text, long time) {
			this.id = id;
			this.from = from;
			this.to = to;
			this.text = text;
			this.time = time;
		}
	}

	static void install(final ChatServer c) {
		final List<Mail> mails = new ArrayList<Mail>();
		// 1 no or unknown recipient, 2 empty text, 4 the recipient takes no mail from this user
		c.on("sendInboxMessage", true, (s, p) -> {
			Account to = acc(c, p, "accId", 1, 1);
			String t = p.optString("text").trim();
			if (to == s.account)
				throw new Fail(1);
			if (t.isEmpty())
				throw new Fail(2);
			if (to.blacklist.contains(s.account))
				throw new Fail(4);
			mails.add(new Mail(c.nextId(), s.account, to, t, c.now()));
			return new JSONObject();
		});
		// ids above fromId, ascending, at most limit
		c.on("getMyInbox", true, (s, p) -> {
			long from = p.optLong("fromId");
			int limit = p.optInt("limit", 50);
			JSONObject out = new JSONObject();
			for (Mail m : mails)
				if (out.length() < limit && m.id > from && (m.from == s.account || m.to == s.account) && !m.deleted.contains(s.account))
					out.put("" + m.id, obj("toAccId", m.to.accId, "fromAccId", m.from.accId, "text", m.text, "seen", m.seen, "timeSent", m.time,
							"mmsPath", "", "type", "text"));
			return obj("data", out);
		});
		c.on("markMyInboxMessagesRead", true, (s, p) -> {
			JSONArray l = p.optJSONArray("list");
			for (int i = 0; l != null && i < l.length(); i++)
				for (Mail m : mails)
					if (m.id == l.optLong(i) && m.to == s.account)
						m.seen = true;
			return new JSONObject();
		});
		c.on("deleteMyInboxThread", true, (s, p) -> {
			Account a = acc(c, p, "accId", 1, 1);
			for (Mail m : mails)
				if (m.from == s.account && m.to == a || m.to == s.account && m.from == a)
					m.deleted.add(s.account);
			return new JSONObject();
		});
	}
}
