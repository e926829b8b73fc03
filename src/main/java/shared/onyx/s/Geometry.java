package shared.onyx.s;

import shared.onyx.geo.AltitudeSample;

/**
 * Plane geometry on latitude/longitude degrees, for short distances.
 */
public final class Geometry {

	private Geometry() {
	}

	/** Distance of middle from the line through first and last, in degrees. */
	public static double deviation(AltitudeSample first, AltitudeSample middle, AltitudeSample last) {
		double dx = last.getLongitude() - first.getLongitude();
		double dy = last.getLatitude() - first.getLatitude();
		double px = middle.getLongitude() - first.getLongitude();
		double py = middle.getLatitude() - first.getLatitude();
		double len = Math.sqrt(dx * dx + dy * dy);
		if (len == 0.0) {
			return Math.sqrt(px * px + py * py);
		}
		return Math.abs(dx * py - dy * px) / len;
	}
}
