package onyx.host;

import shared.onyx.app.AppHost;

/** Holds the one AppHost that the app registers at start; ModelRegistry.getHost() reads it. */
public class HostRegistry {
	private static final HostRegistry instance = new HostRegistry();
	private volatile AppHost host;

	public static HostRegistry getInstance() {
		return instance;
	}

	/** A later registration replaces the earlier host. */
	public void register(AppHost host) {
		this.host = host;
	}

	public AppHost getHost() {
		return host;
	}
}
