package shared.onyx.geo;

/**
 * Damps compass jitter: a new azimuth is taken only when it differs from the old one by at least
 * THRESHOLD degrees (across the 0/360 wrap).
 */
public final class HeadingFilter {

	public static int THRESHOLD = 2;

	private HeadingFilter() {
	}

	/** The angular difference when it reaches the threshold, otherwise 0. */
	public static int filter(int oldAzimuth, int newAzimuth) {
		int diff = Math.abs(newAzimuth - oldAzimuth) % 360;
		if (diff > 180) {
			diff = 360 - diff;
		}
		return diff >= THRESHOLD ? diff : 0;
	}
}
