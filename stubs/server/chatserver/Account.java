// Small working replacement of the app's chat server, for runs and tests (stubs/): a registered user.
package chatserver;

public class Account {
	public final String accId;
	public String email, password, nick, motto = "", gender, country = "", userPic = "";
	/** unix seconds */
	public long birthday, registered;
	/** seconds east of UTC, from myProfileEdit{timezone}; null until sent */
	public Integer timezone;
	public boolean acceptWhispers = true;
	/** banned until (unix seconds), 0 = not banned */
	public long bannedTill;
	// serverext parts (Profiles, Friends, Credits, Misc)
	public boolean pushAtNight;
	public int pushFrequency;
	public final java.util.Set<Account> friends = new java.util.LinkedHashSet<Account>(), blacklist = new java.util.LinkedHashSet<Account>();
	/** balances; sign-up grants Credits.SIGNUP_POWERPLAYS free powerplays */
	public long coins, powerplays = Credits.SIGNUP_POWERPLAYS;
	/** paid features bought (Credits.PRICES keys) */
	public final java.util.Set<String> features = new java.util.HashSet<String>();
	public String gcmId, referrer;
	/** getBanner data for this account (MulticallBannerParser form); null = no banners */
	public org.json.JSONObject banner;

	Account(String accId) {
		this.accId = accId;
	}
}
