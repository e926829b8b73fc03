package fendelor.apps.common;

/** Asks for the web login; forced asks even when a login is stored. */
public class LoginRequest {

	private boolean forced;

	public LoginRequest setForced(boolean forced) {
		this.forced = forced;
		return this;
	}

	public boolean isForced() {
		return forced;
	}
}
