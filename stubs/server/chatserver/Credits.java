// Small working replacement of the app's chat server, for runs and tests (stubs/): coins, powerplays, paid features and coin top-ups (balances kept on Account).
package chatserver;

import static chatserver.ChatServer.obj;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Coins are bought (topupTransactionStart/Finish, credited only for a committed PURCHASED purchase),
 * coins buy powerplays, powerplays buy features. A feature bought stays bought and leaves the ACL list.
 */
class Credits {
	/** free powerplays on sign-up (string signup_powerplay_free) */
	static final long SIGNUP_POWERPLAYS = 30;
	/** paid feature -> price in powerplays */
	static final Map<String, Integer> PRICES = new LinkedHashMap<String, Integer>();
	/** powerplay packs: buyId, powerplaysAdded, coinsCost */
	static final long[][] POWERPLAYS = { { 1, 10, 100 }, { 2, 60, 500 }, { 3, 130, 1000 } };
	/** coin packs: topupId, coinsCnt, cost in cents (USD) */
	static final long[][] COINS = { { 1, 100, 99 }, { 2, 550, 499 }, { 3, 1200, 999 } };
	static final String[] PLATFORMS = { "googleplay", "verizon", "cricket" };

	static {
		PRICES.put("accept_dialog_request", 5);
		PRICES.put("view_who_rated_me", 10);
		PRICES.put("view_who_viewed_my_profile", 10);
		PRICES.put("view_photo", 5);
		PRICES.put("read_inbox", 10);
	}

	static long[] find(long[][] list, long id) {
		for (long[] x : list)
			if (x[0] == id)
				return x;
		return null;
	}

	static void install(final ChatServer c) {
		// transactionId -> {account, topupId}; removed when finished
		final Map<String, Object[]> open = new HashMap<String, Object[]>();
		c.on("creditsGetACL", true, (s, p) -> {
			JSONArray f = new JSONArray();
			for (String id : PRICES.keySet())
				if (!s.account.features.contains(id))
					f.put(id);
			return obj("balanceCoins", s.account.coins, "balancePowerplays", s.account.powerplays, "features", f);
		});
		c.on("creditsGetPowerplaysPriceList", true, (s, p) -> {
			JSONArray l = new JSONArray();
			for (long[] x : POWERPLAYS)
				l.put(obj("buyId", x[0], "powerplaysAdded", x[1], "coinsCost", x[2]));
			return obj("list", l);
		});
		c.on("creditsGetCoinsPriceList", true, (s, p) -> {
			String pf = p.optString("paymentPlatform", "googleplay");
			if (!java.util.Arrays.asList(PLATFORMS).contains(pf))
				throw new Fail(100);
			JSONArray l = new JSONArray();
			for (long[] x : COINS)
				l.put(obj("topupId", x[0], "coinsCnt", x[1], "costAmount", x[2] / 100.0, "costCurrency", "USD", "costAmountString",
						String.format("$%d.%02d", x[2] / 100, x[2] % 100), "androidMarketId", "coins_" + x[1], "description", x[1] + " coins", "param1", "",
						"param2", ""));
			return obj("list", l, "hint", "", "currencySymbol", "$");
		});
		// 503 empty buyId, 504 unknown buyId, 505 insufficient coins
		c.on("creditsBuyPowerplays", true, (s, p) -> {
			long id = p.optLong("buyId");
			if (id == 0)
				throw new Fail(503);
			long[] x = find(POWERPLAYS, id);
			if (x == null)
				throw new Fail(504);
			if (s.account.coins < x[2])
				throw new Fail(505);
			s.account.coins -= x[2];
			s.account.powerplays += x[1];
			return obj("balanceCoins", s.account.coins, "balancePowerplays", s.account.powerplays);
		});
		// 506 empty featureId, 507 unknown, 508 already bought; accept_dialog_request with elementId: 1 no such user, 2 blacklisted by target
		c.on("creditsFeatureUse", true, (s, p) -> {
			String id = p.optString("featureId"), el = p.optString("elementId");
			if (id.isEmpty())
				throw new Fail(506);
			if (!PRICES.containsKey(id))
				throw new Fail(507);
			if (id.equals("accept_dialog_request") && !el.isEmpty()) {
				Account to = c.account(el);
				if (to == null || to == s.account)
					throw new Fail(1);
				if (to.blacklist.contains(s.account))
					throw new Fail(2);
			}
			if (s.account.features.contains(id))
				throw new Fail(508);
			return obj("usesLeft", 0, "needBuy", true, "buyDescription", "Costs " + PRICES.get(id) + " powerplays", "buyPrice", PRICES.get(id));
		});
		// 506, 507, 508 as above, 505 insufficient powerplays
		c.on("creditsFeatureBuy", true, (s, p) -> {
			String id = p.optString("featureId");
			if (id.isEmpty())
				throw new Fail(506);
			if (!PRICES.containsKey(id))
				throw new Fail(507);
			if (s.account.features.contains(id))
				throw new Fail(508);
			if (s.account.powerplays < PRICES.get(id))
				throw new Fail(505);
			s.account.powerplays -= PRICES.get(id);
			s.account.features.add(id);
			return obj("balancePowerplays", s.account.powerplays);
		});
		// 100: unknown topupId, empty or reused transactionId
		c.on("topupTransactionStart", true, (s, p) -> {
			String tx = p.optString("transactionId");
			long[] x = find(COINS, p.optLong("topupId"));
			if (x == null || tx.isEmpty() || open.containsKey(tx))
				throw new Fail(100);
			open.put(tx, new Object[] { s.account, x });
			return new JSONObject();
		});
		// coins only for an open transaction of this account, status "commited" and purchaseState PURCHASED; 100 for an unknown transaction
		c.on("topupTransactionFinish", true, (s, p) -> {
			Object[] t = open.get(p.optString("transactionId"));
			if (t == null || t[0] != s.account)
				throw new Fail(100);
			open.remove(p.optString("transactionId"));
			JSONObject d = p.optJSONObject("details"), vp = d == null ? null : d.optJSONObject("verifiedPurchase");
			if (p.optString("status").equals("commited") && vp != null && vp.optString("purchaseState").equals("PURCHASED"))
				s.account.coins += ((long[]) t[1])[1];
			return new JSONObject();
		});
	}
}
