package onyx.env;

import onyx.platform.Platform;

/** Another name of the platform facade, used by MainMenu. */
public class Environment extends Platform {
	private Environment() {
	}
}
