package shared.onyx.web;

import android.net.Uri;

/** An address the app was asked to open (for example the data of a launch intent). */
public class Url {
	private final String text;

	public Url(String text) {
		this.text = text;
	}

	/** A query parameter, null when absent or when the address has no query. */
	public String getParameter(String name) {
		Uri u = Uri.parse(text);
		return u.isOpaque() ? null : u.getQueryParameter(name);
	}

	@Override
	public String toString() {
		return text;
	}
}
