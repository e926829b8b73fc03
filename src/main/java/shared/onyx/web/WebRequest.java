package shared.onyx.web;

/** A request that reached the app from outside: an address and/or a shared text. */
public class WebRequest {
	private final Url url;
	private final String text;

	public WebRequest(Url url, String text) {
		this.url = url;
		this.text = text;
	}

	public Url getUrl() {
		return url;
	}

	public String getParameter(String name) {
		return url == null ? null : url.getParameter(name);
	}

	@Override
	public String toString() {
		return url != null ? url.toString() : String.valueOf(text);
	}
}
