/*
 * Converts between WGS84 latitude/longitude and Gauss-Krueger grid values in two stages.
 * fromLatLon shifts the datum to DHDN through geocentric coordinates and then projects it with
 * UtmCoords.project on the Bessel ellipsoid about the zone's central meridian. toLatLon reverses
 * both steps, taking the zone from the Rechtswert.
 */
package fendelor.latlon;

/**
 * Gauss-Krueger coordinates (DHDN / Potsdam datum, Bessel ellipsoid, 3 degree zones) from and to
 * WGS84. Arrays are {Rechtswert, Hochwert} and {latitude, longitude}; the Rechtswert starts with
 * the zone number.
 */
public final class GaussKruger {

	private static final double BESSEL_A = 6377397.155;
	private static final double BESSEL_F = 1.0 / 299.1528128;
	// DHDN to WGS84, position vector: metres, arc seconds, ppm
	private static final double[] HELMERT = { 598.1, 73.7, 418.2, 0.202, 0.045, -2.455, 6.7 };

	private GaussKruger() {
	}

	public static double[] fromLatLon(double latitude, double longitude) {
		double[] dhdn = transform(latitude, longitude, UtmCoords.WGS84_A, UtmCoords.WGS84_F, BESSEL_A, BESSEL_F, -1);
		// Zone from the DHDN longitude, e.g. 10.6 / 3 = 3.53 rounds to zone 4, whose central
		// meridian is 12 degrees.
		int zone = (int) Math.round(dhdn[1] / 3.0);
		double[] xy = UtmCoords.project(dhdn[0], dhdn[1], zone * 3.0, BESSEL_A, BESSEL_F, 1.0);
		// Zone times one million plus the 500000 false easting, e.g. zone 4 with easting offset
		// -80000 gives 4420000.
		return new double[] { zone * 1000000.0 + 500000.0 + xy[0], xy[1] };
	}

	public static double[] toLatLon(double rechts, double hoch) {
		// Truncation recovers the zone: 4420000 / 1000000 gives 4.
		int zone = (int) (rechts / 1000000.0);
		double[] dhdn = UtmCoords.unproject(rechts - zone * 1000000.0 - 500000.0, hoch, zone * 3.0, BESSEL_A, BESSEL_F, 1.0);
		return transform(dhdn[0], dhdn[1], BESSEL_A, BESSEL_F, UtmCoords.WGS84_A, UtmCoords.WGS84_F, 1);
	}

	/** Datum shift through geocentric coordinates; direction 1 DHDN to WGS84, -1 back. */
	private static double[] transform(double lat, double lon, double a1, double f1, double a2, double f2, int direction) {
		double e21 = f1 * (2 - f1);
		double phi = Math.toRadians(lat), lam = Math.toRadians(lon);
		double n = a1 / Math.sqrt(1 - e21 * Math.sin(phi) * Math.sin(phi));
		double x = n * Math.cos(phi) * Math.cos(lam);
		double y = n * Math.cos(phi) * Math.sin(lam);
		double z = n * (1 - e21) * Math.sin(phi);
		double sec = Math.PI / (180.0 * 3600.0);
		// With direction -1 the translation, rotations and scale are all negated, so the reverse
		// shift is approximate.
		double rx = direction * HELMERT[3] * sec, ry = direction * HELMERT[4] * sec, rz = direction * HELMERT[5] * sec;
		double s = 1 + direction * HELMERT[6] * 1e-6;
		double x2 = direction * HELMERT[0] + s * (x - rz * y + ry * z);
		double y2 = direction * HELMERT[1] + s * (rz * x + y - rx * z);
		double z2 = direction * HELMERT[2] + s * (-ry * x + rx * y + z);
		double e22 = f2 * (2 - f2);
		double p = Math.sqrt(x2 * x2 + y2 * y2);
		// Height is taken as zero in the geocentric step; the latitude starts from this guess and
		// is refined over ten fixed iterations.
		double phi2 = Math.atan2(z2, p * (1 - e22));
		for (int i = 0; i < 10; i++) {
			double n2 = a2 / Math.sqrt(1 - e22 * Math.sin(phi2) * Math.sin(phi2));
			phi2 = Math.atan2(z2 + e22 * n2 * Math.sin(phi2), p);
		}
		return new double[] { Math.toDegrees(phi2), Math.toDegrees(Math.atan2(y2, x2)) };
	}
}
