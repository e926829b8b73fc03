package fendelor.sync;

import shared.onyx.app.Log;

import fendelor.rating.Settings;

/** User name and password for the sync service, kept in the settings "sync.user" and "sync.password". */
public class LoginData {
	private final String user;
	private final String password;

	public LoginData(String user, String password) {
		this.user = user == null ? "" : user.trim();
		this.password = password == null ? "" : password;
	}

	public String getUser() {
		return user;
	}

	public String getPassword() {
		return password;
	}

	public boolean isValid() {
		return user.length() > 0 && password.length() > 0;
	}

	/** The stored login, or null when none was stored. */
	public static LoginData loadStored() {
		try {
			String user = Settings.getInstance().getString("sync.user");
			if (user == null || user.length() == 0)
				return null;
			return new LoginData(user, Settings.getInstance().getString("sync.password"));
		} catch (Exception e) {
			Log.logError("LoginData.loadStored " + e);
			return null;
		}
	}

	public static void store(LoginData data) throws Exception {
		Settings.getInstance().setString("sync.user", data.getUser());
		Settings.getInstance().setString("sync.password", data.getPassword());
	}
}
