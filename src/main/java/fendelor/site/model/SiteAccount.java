/*
 * Holds the web account's name and password, which are never null, together with flags for server
 * acceptance and auto-login. setCredentials clears the verified flag only when the name or
 * password actually changes, so setting the same values again keeps it.
 */
package fendelor.site.model;

import shared.onyx.web.Credentials;

/** The user's web account: name, password, whether the server accepted them, auto-login. */
public class SiteAccount {
	private String userName = "";
	private String password = "";
	private boolean verified;
	private boolean autoLogin;

	public String getUserName() {
		return userName;
	}

	public String getPassword() {
		return password;
	}

	/** New credentials are unverified until the server accepts them. */
	public void setCredentials(Credentials c) {
		// Nulls become empty strings, so the equals checks and hasCredentials never see null.
		String u = c.getUser() == null ? "" : c.getUser();
		String p = c.getPassword() == null ? "" : c.getPassword();
		if (!u.equals(userName) || !p.equals(password))
			verified = false;
		userName = u;
		password = p;
	}

	public boolean hasCredentials() {
		return userName.length() > 0 && password.length() > 0;
	}

	public boolean isVerified() {
		return verified;
	}

	public void setVerified(boolean verified) {
		this.verified = verified;
	}

	public boolean isAutoLogin() {
		return autoLogin;
	}

	public void setAutoLogin(boolean autoLogin) {
		this.autoLogin = autoLogin;
	}

	public SiteAccount copy() {
		// Copies all four fields, including the verified flag.
		SiteAccount a = new SiteAccount();
		a.userName = userName;
		a.password = password;
		a.verified = verified;
		a.autoLogin = autoLogin;
		return a;
	}
}
