// Small working replacement of the app's chat server, for runs and tests (stubs/): friend lists and blacklists (kept on Account).
package chatserver;

import static chatserver.ChatServer.obj;
import static chatserver.Profiles.acc;

import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

class Friends {
	static JSONArray ids(Set<Account> l) {
		JSONArray out = new JSONArray();
		for (Account a : l)
			out.put(a.accId);
		return out;
	}

	static void install(final ChatServer c) {
		c.on("getMyFriendList", true, (s, p) -> obj("data", ids(s.account.friends)));
		c.on("getMyBlackList", true, (s, p) -> obj("data", ids(s.account.blacklist)));
		c.on("getProfileFriendList", true, (s, p) -> obj("data", ids(acc(c, p, "accId", 1, 3).friends)));
		// 1 target not specified, 2 blacklisted by target, 3 unknown target
		c.on("addToMyFriendList", true, (s, p) -> {
			Account a = acc(c, p, "accId", 1, 3);
			if (a == s.account)
				throw new Fail(3);
			if (a.blacklist.contains(s.account))
				throw new Fail(2);
			s.account.blacklist.remove(a);
			s.account.friends.add(a);
			return new JSONObject();
		});
		c.on("removeFromMyFriendList", true, (s, p) -> {
			s.account.friends.remove(acc(c, p, "accId", 1, 3));
			return new JSONObject();
		});
		c.on("addToMyBlackList", true, (s, p) -> {
			Account a = acc(c, p, "accId", 1, 3);
			if (a == s.account)
				throw new Fail(3);
			s.account.friends.remove(a);
			s.account.blacklist.add(a);
			return new JSONObject();
		});
		c.on("removeFromMyBlackList", true, (s, p) -> {
			s.account.blacklist.remove(acc(c, p, "accId", 1, 3));
			return new JSONObject();
		});
	}
}
