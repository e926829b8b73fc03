package onyx.platform;

/** Another name of the platform facade, used by MIDlet. */
public class PlatformBridge extends Platform {
	private PlatformBridge() {
	}
}
