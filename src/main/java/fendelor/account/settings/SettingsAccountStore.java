/*
 * Maps a SiteAccount to four string settings and back, with the two flags stored as "true" or
 * "false".
 */
package fendelor.account.settings;

import shared.onyx.web.Credentials;

import fendelor.account.AccountStore;
import fendelor.rating.Settings;
import fendelor.site.model.SiteAccount;

/** Keeps the web account in the app settings ("site.user", "site.password", "site.verified", "site.autoLogin"). */
public class SettingsAccountStore implements AccountStore {
	private final Settings settings;

	public SettingsAccountStore(Settings settings) {
		this.settings = settings;
	}

	public SiteAccount load() {
		SiteAccount a = new SiteAccount();
		String user = get("site.user");
		// Credentials are set only when the user name is non-empty, so an account saved without a
		// name loads without credentials.
		if (user.length() > 0)
			a.setCredentials(new Credentials(user, get("site.password")));
		// Any value other than exactly "true", including a missing key, reads as false.
		a.setVerified("true".equals(get("site.verified")));
		a.setAutoLogin("true".equals(get("site.autoLogin")));
		return a;
	}

	public void save(SiteAccount a) throws Exception {
		settings.setString("site.user", a.getUserName());
		settings.setString("site.password", a.getPassword());
		settings.setString("site.verified", a.isVerified() ? "true" : "false");
		settings.setString("site.autoLogin", a.isAutoLogin() ? "true" : "false");
	}

	private String get(String key) {
		try {
			String v = settings.getString(key);
			return v == null ? "" : v;
		} catch (Exception e) {
			// A failed read counts as a missing value, so load never sees null or an exception
			// from here.
			return "";
		}
	}
}
