package onyx.config;

import onyx.platform.Platform;

/** App-wide switches that depend on what the platform offers. */
public class AppSettings {
	public static final AppSettings instance = new AppSettings();

	/** Vector maps can be shown (and so offered for download). */
	public boolean isVectorMapsEnabled() {
		return Platform.current.supportsVectorMaps();
	}
}
