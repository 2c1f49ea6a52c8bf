// Small working replacement of the app's chat server, for runs and tests (stubs/): session, account and list commands.
package chatserver;

import static chatserver.ChatServer.obj;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers the session, account and public-list multicall commands on a ChatServer. Each command
 * reads its params with opt defaults, reports failure by throwing Fail with a numeric code, and
 * reaches accounts through the server's synchronized lookups. myProfileEdit dispatches by prop
 * through the server's profileEdit map; this class adds only the timezone handler, whose stored
 * offset then filters getMyProfilePossibleLocations.
 */
class Core {
	static final int TOP = 20;

	static void install(final ChatServer c) {
		// init only echoes the session id that answer() already created or looked up for this
		// request.
		c.on("init", false, (s, p) -> obj("sessId", s.id, "useWebSockets", false));
		c.on("getOnlinePeopleCount", false, (s, p) -> {
			int n = 0;
			// Counts sessions seen in the last 90 s, not distinct accounts, so one account on two
			// devices counts twice.
			for (Session x : c.sessions())
				if (c.online(x))
					n++;
			return obj("cnt", n);
		});
		c.on("register", false, (s, p) -> {
			String email = p.optString("email").trim(), pw = p.optString("password"), nick = p.optString("nick").trim(), g = p.optString("gender");
			// The Long.MIN_VALUE default makes a missing birthday fail the range check below with
			// error 10.
			long bday = p.optLong("birthday", Long.MIN_VALUE);
			if (email.isEmpty())
				throw new Fail(1);
			if (pw.isEmpty())
				throw new Fail(2);
			Account old = c.byEmail(email);
			// Checks run in order and the first failure wins: a known email gives 102 when the
			// password matches and 3 otherwise, and empty nick plus bad gender gives 7.
			if (old != null)
				throw new Fail(old.password.equals(pw) ? 102 : 3);
			if (pw.length() < 6)
				throw new Fail(4);
			if (pw.length() > 32)
				throw new Fail(5);
			if (!pw.matches("[\\x21-\\x7e]+"))
				throw new Fail(6);
			if (nick.isEmpty())
				throw new Fail(7);
			if (nick.length() > 20 || !nick.matches("[\\p{L}\\p{N}_. -]+"))
				throw new Fail(8);
			if (!g.equals("male") && !g.equals("female"))
				throw new Fail(9);
			// The birthday must be in the past and at most 120 * 366 days back, that is 3794688000
			// seconds.
			if (bday >= c.now() || bday < c.now() - 120L * 366 * 24 * 3600)
				throw new Fail(10);
			if (c.byNick(nick) != null)
				throw new Fail(11);
			Account a = c.newAccount();
			a.email = email;
			a.password = pw;
			a.nick = nick;
			a.gender = g;
			a.birthday = bday;
			return obj("data", c.profile(a, a).put("canRequest1To1", false));
		});
		c.on("login", false, (s, p) -> {
			String email = p.optString("email").trim(), pw = p.optString("password");
			if (email.isEmpty())
				throw new Fail(1);
			if (pw.isEmpty())
				throw new Fail(2);
			Account a = c.byEmail(email);
			if (a == null || !a.password.equals(pw))
				throw new Fail(3);
			// A session that is already logged in gets 4, even for the same account; logout or a
			// request without sessId clears it first.
			if (s.account != null)
				throw new Fail(4);
			s.account = a;
			// A banned login still succeeds; answer() drains this queued event 4 into the same
			// reply because events are collected after all sections have run.
			if (a.bannedTill > c.now())
				s.events.add(obj("type", 4, "data", obj("till", a.bannedTill)));
			return obj("data", c.profile(a, a));
		});
		c.on("logout", false, (s, p) -> {
			c.logout(s);
			return new JSONObject();
		});
		c.on("sendRestorePasswordEmail", false, (s, p) -> {
			Account a = c.byEmail(p.optString("email").trim());
			if (a == null)
				throw new Fail(1);
			c.mails.add(obj("to", a.email, "accId", a.accId, "time", c.now()));
			return new JSONObject();
		});
		c.on("getCountriesList", false, (s, p) -> {
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (String cc : Locale.getISOCountries())
				l.add(obj("code", cc, "name", new Locale("", cc).getDisplayCountry(Locale.ENGLISH)));
			l.sort(Comparator.comparing(o -> o.optString("name")));
			return new JSONArray(l);
		});
		c.on("getTopPeoples", false, (s, p) -> {
			List<Account> l = new ArrayList<Account>(c.accounts());
			// Highest rating first; on equal rating, online accounts come first because false
			// sorts before true. Only the first TOP (20) are returned.
			l.sort(Comparator.comparingDouble(c.rating).reversed().thenComparing(a -> !c.online(a)));
			JSONArray out = new JSONArray();
			for (Account a : l.subList(0, Math.min(TOP, l.size())))
				out.put(obj("accId", a.accId, "isOnline", c.online(a), "nick", a.nick, "userPic", a.userPic));
			return obj("data", out);
		});
		c.on("getTopMedia", false, (s, p) -> {
			List<JSONObject> l = new ArrayList<JSONObject>(c.media.get());
			// Media without a rating count as 0, and the rating is left out of the output.
			l.sort(Comparator.comparingDouble((JSONObject o) -> o.optDouble("rating", 0)).reversed());
			JSONArray out = new JSONArray();
			for (JSONObject m : l.subList(0, Math.min(TOP, l.size())))
				out.put(obj("mediaId", m.opt("mediaId"), "descr", m.opt("descr"), "mediaUrl", m.opt("mediaUrl"), "owner", m.opt("owner")));
			return obj("data", out);
		});
		c.on("getImagePack", false, (s, p) -> obj("pack", "ipack_" + p.optString("dpi", "mdpi") + ".zip"));
		c.on("getLogoList", false, (s, p) -> obj("data", obj("logo", c.url("/i/android/logo_" + p.optString("lang", "en") + ".png"))));
		c.on("getMyProfilePossibleLocations", true, (s, p) -> {
			String[] zones = TimeZone.getAvailableIDs();
			Arrays.sort(zones);
			JSONObject out = new JSONObject();
			long now = System.currentTimeMillis();
			// Keys are 1-based positions in the full sorted id list, so skipped zones leave gaps
			// in the numbering.
			for (int i = 0; i < zones.length; i++) {
				int slash = zones[i].lastIndexOf('/');
				TimeZone tz = TimeZone.getTimeZone(zones[i]);
				// Once a timezone has been stored, only zones whose current offset in seconds
				// equals it are kept.
				if (slash < 0 || zones[i].startsWith("Etc/") || (s.account.timezone != null && tz.getOffset(now) / 1000 != s.account.timezone))
					continue;
				// Group is the text before the first slash and location the text after the last,
				// so America/Argentina/Buenos_Aires gives group America and location Buenos Aires.
				out.put("" + (i + 1), obj("location", zones[i].substring(slash + 1).replace('_', ' '), "group", zones[i].substring(0, zones[i].indexOf('/')), "priority", 0));
			}
			return obj("data", out);
		});
		c.on("myProfileEdit", true, (s, p) -> {
			Command h = c.profileEdit.get(p.optString("prop"));
			if (h == null)
				throw new Fail(1);
			return h.run(s, p);
		});
		c.profileEdit.put("timezone", (s, p) -> {
			// getInt throws JSONException on a missing or non-numeric value, which section()
			// reports as error 100.
			s.account.timezone = p.getInt("value");
			return new JSONObject();
		});
	}
}
