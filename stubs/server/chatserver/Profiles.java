// Small working replacement of the app's chat server, for runs and tests (stubs/): profiles as seen by the asking user, visits, votes, profile edits, options and search.
package chatserver;

import static chatserver.ChatServer.obj;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Profiles {
	final ChatServer c;
	/** visited profile -> visitor -> time (unix s), oldest first */
	final Map<Account, LinkedHashMap<Account, Long>> visits = new HashMap<Account, LinkedHashMap<Account, Long>>();
	/** voted profile -> voter -> {accId, time, vote} */
	final Map<Account, LinkedHashMap<Account, JSONObject>> votes = new HashMap<Account, LinkedHashMap<Account, JSONObject>>();

	Profiles(ChatServer c) {
		this.c = c;
	}

	/** the account named by params[key]: error empty when it is missing, unknown when no such account */
	static Account acc(ChatServer c, JSONObject p, String key, int empty, int unknown) throws Fail {
		String id = p.optString(key).trim();
		if (id.isEmpty())
			throw new Fail(empty);
		Account a = c.account(id);
		if (a == null)
			throw new Fail(unknown);
		return a;
	}

	/** ratings 1..10 given to a */
	LinkedHashMap<Account, JSONObject> votes(Account a) {
		LinkedHashMap<Account, JSONObject> v = votes.get(a);
		if (v == null)
			votes.put(a, v = new LinkedHashMap<Account, JSONObject>());
		return v;
	}

	double rating(Account a) {
		double sum = 0;
		for (JSONObject v : votes(a).values())
			sum += v.optInt("vote");
		return votes(a).isEmpty() ? 0 : sum / votes(a).size();
	}

	/** Profile of a with the flags seen from viewer (null = not logged in) */
	JSONObject profile(Account a, Account viewer) throws JSONException {
		JSONObject p = c.profile(a, viewer), mine = viewer == null ? null : votes(a).get(viewer);
		boolean other = viewer != null && viewer != a, by = other && a.blacklist.contains(viewer);
		double sum = 0;
		for (JSONObject v : votes(a).values())
			sum += v.optInt("vote");
		return p.put("isFriend", other && viewer.friends.contains(a)).put("isBlacklisted", other && viewer.blacklist.contains(a))
				.put("isBlacklistedBy", by).put("canInbox", other && !by).put("canRequestDialog", other && !by)
				.put("canBeFriended", other && !by && !viewer.friends.contains(a)).put("voteCnt", votes(a).size()).put("voteSum", sum)
				.put("myVote", mine == null ? 0 : mine.optInt("vote")).put("canBeVoted", other && mine == null);
	}

	static void install(final ChatServer c) {
		final Profiles pr = new Profiles(c);
		c.rating = pr::rating;
		c.on("getProfileInfo", false, (s, p) -> pr.profile(acc(c, p, "accId", 1, 2), s.account));
		c.on("pingProfile", true, (s, p) -> {
			Account a = acc(c, p, "accId", 1, 2);
			if (a != s.account) {
				LinkedHashMap<Account, Long> v = pr.visits.get(a);
				if (v == null)
					pr.visits.put(a, v = new LinkedHashMap<Account, Long>());
				v.remove(s.account);
				v.put(s.account, c.now());
			}
			return new JSONObject();
		});
		c.on("getMyProfileVisitsLog", true, (s, p) -> {
			List<JSONObject> l = new ArrayList<JSONObject>();
			LinkedHashMap<Account, Long> v = pr.visits.get(s.account);
			if (v != null)
				for (Map.Entry<Account, Long> e : v.entrySet())
					l.add(0, obj("accId", e.getKey().accId, "time", e.getValue()));
			return obj("data", new JSONArray(l));
		});
		c.on("profileVote", true, (s, p) -> {
			Account a = acc(c, p, "accId", 1, 1);
			int r = p.optInt("rating");
			if (a == s.account)
				throw new Fail(1);
			if (r < 1 || r > 10)
				throw new Fail(2);
			if (pr.votes(a).containsKey(s.account))
				throw new Fail(3);
			pr.votes(a).put(s.account, obj("accId", s.account.accId, "time", c.now(), "vote", r));
			return new JSONObject();
		});
		c.on("getMyProfileVotedBy", true, (s, p) -> {
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (JSONObject v : pr.votes(s.account).values())
				l.add(0, v);
			return obj("data", new JSONArray(l));
		});
		c.on("getMyProfileOptions", true,
				(s, p) -> obj("privateEnabled", s.account.acceptWhispers, "pushAtNight", s.account.pushAtNight, "pushFrequency", s.account.pushFrequency));
		c.profileEdit.put("nick", (s, p) -> {
			String nick = p.optString("value").trim();
			if (nick.isEmpty() || nick.length() > 20 || !nick.matches("[\\p{L}\\p{N}_. -]+"))
				throw new Fail(2);
			Account o = c.byNick(nick);
			if (o != null && o != s.account)
				throw new Fail(3);
			s.account.nick = nick;
			return new JSONObject();
		});
		c.profileEdit.put("birthday", (s, p) -> {
			long b = p.optLong("value", Long.MIN_VALUE);
			if (b >= c.now() || b < c.now() - 120L * 366 * 24 * 3600)
				throw new Fail(5);
			s.account.birthday = b;
			return new JSONObject();
		});
		c.profileEdit.put("motto", (s, p) -> {
			s.account.motto = p.optString("value");
			return new JSONObject();
		});
		c.profileEdit.put("gender", (s, p) -> {
			String g = p.optString("value");
			if (!g.equals("male") && !g.equals("female"))
				throw new Fail(6);
			s.account.gender = g;
			return new JSONObject();
		});
		c.profileEdit.put("privateEnabled", (s, p) -> {
			s.account.acceptWhispers = p.getBoolean("value");
			return new JSONObject();
		});
		c.profileEdit.put("pushAtNight", (s, p) -> {
			s.account.pushAtNight = p.getBoolean("value");
			return new JSONObject();
		});
		c.profileEdit.put("pushFrequency", (s, p) -> {
			s.account.pushFrequency = p.getInt("value");
			return new JSONObject();
		});
		// country code as getCountriesList lists it; another value is error 1
		c.profileEdit.put("country", (s, p) -> {
			String cc = p.optString("value").toUpperCase(Locale.ROOT);
			if (!Set.of(Locale.getISOCountries()).contains(cc))
				throw new Fail(1);
			s.account.country = cc;
			return new JSONObject();
		});
		// by nick {nick, onlineOnly}, or by {age:"lo-hi", gender, country, withMediaOnly, onlineOnly}; missing keys do not filter
		c.on("profileSearch", false, (s, p) -> {
			String nick = p.optString("nick").trim().toLowerCase(Locale.ROOT), g = p.optString("gender"), cc = p.optString("country");
			String[] age = p.optString("age", "0-999").split("-");
			Set<String> withMedia = new HashSet<String>();
			for (JSONObject m : c.media.get())
				withMedia.add(m.optString("owner"));
			JSONObject out = new JSONObject();
			for (Account a : c.accounts()) {
				JSONObject f = pr.profile(a, s.account);
				int y = f.getInt("age");
				if (!a.nick.toLowerCase(Locale.ROOT).contains(nick) || p.optBoolean("onlineOnly") && !f.getBoolean("isOnline") || !g.isEmpty() && !g.equals(a.gender)
						|| !cc.isEmpty() && !cc.equalsIgnoreCase(a.country) || p.optBoolean("withMediaOnly") && !withMedia.contains(a.accId)
						|| y < Integer.parseInt(age[0]) || y > Integer.parseInt(age[age.length - 1]))
					continue;
				out.put(a.accId, obj("nick", a.nick, "isOnline", f.get("isOnline"), "userPic", a.userPic, "canRequestDialog", f.get("canRequestDialog")));
			}
			return obj("data", out);
		});
	}
}
