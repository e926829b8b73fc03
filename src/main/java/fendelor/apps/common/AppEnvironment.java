package fendelor.apps.common;

import onyx.platform.Platform;

/** Facts of the installation the licences are bound to. */
public class AppEnvironment {

	private static final AppEnvironment instance = new AppEnvironment();

	public static AppEnvironment instance() {
		return instance;
	}

	/** The device id (null when it is switched off or unavailable). */
	public String getDeviceId() {
		return Platform.INSTANCE.getDeviceId(null);
	}
}
