package onyx.system;

import onyx.platform.Platform;

/** Another name of the platform facade, used by Dialogs. */
public class SystemBridge extends Platform {
	private SystemBridge() {
	}
}
