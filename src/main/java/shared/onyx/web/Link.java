package shared.onyx.web;

/** A link of a list entry; opening it loads its request. */
public class Link {
	private final String url;

	public Link(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	public Request getRequest() {
		return new Request(url);
	}
}
