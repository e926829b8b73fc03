package shared.onyx.web;

/** User name and password for a web service; empty when made without them. */
public class Credentials {
	private final String user;
	private final String password;

	public Credentials() {
		this("", "");
	}

	public Credentials(String user, String password) {
		this.user = user;
		this.password = password;
	}

	public String getUser() {
		return user;
	}

	public String getPassword() {
		return password;
	}
}
