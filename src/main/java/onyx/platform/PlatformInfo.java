package onyx.platform;

/** Another name of the platform facade, used for store-link checks. */
public class PlatformInfo extends Platform {
	private PlatformInfo() {
	}
}
