package shared.onyx.web;

/** A link of a list entry; opening it loads its request. */
public class Link {
	private final String url;

	public Link(String url) {
		this.url = url;
	}

	public Request getRequest() {
		return new Request(url);
	}
}
