package fendelor.util;

import shared.onyx.geo.AltitudeSample;
import shared.onyx.geo.GeoPoint;
import shared.onyx.lang.StringTable;

import fendelor.latlon.DistanceFormatter;

/**
 * Position texts in the coordinate format chosen in the settings.
 */
public final class CoordinateFormat {

	private CoordinateFormat() {
	}

	/** The position, with its altitude on a second line when known. */
	public static String format(GeoPoint p) {
		String s = formatShort(p);
		return p.getAltitude() > 0 ? s + "\n" + StringTable.ALTITUDE + " " + Math.round(p.getAltitude()) + " m" : s;
	}

	public static String formatShort(GeoPoint p) {
		AltitudeSample a = p instanceof AltitudeSample ? (AltitudeSample) p : new AltitudeSample(p.getLatitude(), p.getLongitude(), p.getAltitude());
		return DistanceFormatter.format(AltitudeSample.format, a);
	}
}
