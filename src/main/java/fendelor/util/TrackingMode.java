package fendelor.util;

/**
 * The state of the map's position button: following/recording (state) and paused tracking.
 */
public final class TrackingMode {

	private static boolean paused;
	private static int state;

	private TrackingMode() {
	}

	public static synchronized void setPaused(boolean paused) {
		TrackingMode.paused = paused;
	}

	public static synchronized void setState(int state) {
		TrackingMode.state = state;
	}
}
