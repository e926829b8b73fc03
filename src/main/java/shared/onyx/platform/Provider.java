package shared.onyx.platform;

import shared.onyx.data.ServerUrls;

/** Who provides the app's online content: a name and the server's address. */
public class Provider {
	public static final Provider DEFAULT = new Provider("Trailview");

	private final String name;

	public Provider(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/** The server base URL as the settings give it now. */
	public String getUrl() {
		return ServerUrls.getBaseUrl();
	}
}
