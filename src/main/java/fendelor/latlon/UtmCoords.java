/*
 * Converts WGS84 latitude and longitude to and from UTM grid positions and MGRS references.
 * fromLatLon picks the zone from the longitude, projects relative to that zone's central meridian
 * and then adds the false easting, plus the false northing in the south; toLatLon removes the
 * easting offset and unprojects. toMgrs builds on fromLatLon by splitting each coordinate into a
 * 100 km square letter and remainder digits. mgrsToLatLon reverses this, using the latitude band
 * to choose which 2000 km row cycle is meant.
 */
package fendelor.latlon;

/**
 * UTM (WGS84, 6 degree zones) and MGRS conversions, and the transverse Mercator projection that
 * GaussKruger uses too. Arrays are {easting, northing} and {latitude, longitude}.
 */
public final class UtmCoords {

	static final double WGS84_A = 6378137.0;
	static final double WGS84_F = 1.0 / 298.257223563;
	private static final double K0 = 0.9996;
	/**
	 * Indexed by floor((latitude + 80) / 8); the repeated last letter maps latitudes from 80
	 * upward to X as well.
	 */
	private static final String BANDS = "CDEFGHJKLMNPQRSTUVWXX";
	/**
	 * Chosen by zone % 3 and indexed by easting / 100 000 - 1. Example: zone 33 gives "STUVWXYZ",
	 * and easting 412 345 gives col 4, so the letter is V.
	 */
	private static final String[] COLUMNS = { "STUVWXYZ", "ABCDEFGH", "JKLMNPQR" };
	/**
	 * The 20 row letters repeat every 2000 km of northing, with even zones shifted by 5 letters.
	 */
	private static final String ROWS = "ABCDEFGHJKLMNPQRSTUV";

	private UtmCoords() {
	}

	public static int utmZone(double longitude) {
		// Example: longitude 13.4 gives floor(193.4 / 6) + 1 = 33. Longitude 180 would give 61, so
		// it is clamped to 60.
		int zone = (int) Math.floor((longitude + 180.0) / 6.0) + 1;
		return zone > 60 ? 60 : (zone < 1 ? 1 : zone);
	}

	private static double centralMeridian(int zone) {
		// Example: zone 33 gives 198 - 183 = 15 degrees east.
		return zone * 6.0 - 183.0;
	}

	/** {easting, northing}; south of the equator the northing has 10 000 000 m added. */
	public static double[] fromLatLon(double latitude, double longitude) {
		int zone = utmZone(longitude);
		double[] en = project(latitude, longitude, centralMeridian(zone), WGS84_A, WGS84_F, K0);
		// The false easting of 500 000 m keeps eastings west of the central meridian positive.
		en[0] += 500000.0;
		if (latitude < 0) {
			en[1] += 10000000.0;
		}
		return en;
	}

	/** {latitude, longitude} of a northern-hemisphere UTM position. */
	public static double[] toLatLon(double easting, double northing, int zone) {
		return unproject(easting - 500000.0, northing, centralMeridian(zone), WGS84_A, WGS84_F, K0);
	}

	/**
	 * MGRS reference, e.g. "33T VN 12345 67890"; fullPrecision gives 1 m (5 digits), otherwise
	 * 10 m (4 digits). The parts are joined with separator.
	 */
	public static String toMgrs(double latitude, double longitude, boolean fullPrecision, char separator) {
		int zone = utmZone(longitude);
		double[] en = fromLatLon(latitude, longitude);
		// Example: latitude 47 gives floor(127 / 8) = 15, which is T. Latitudes below -80 are
		// clamped to C.
		int band = (int) Math.floor((latitude + 80.0) / 8.0);
		band = Math.max(0, Math.min(BANDS.length() - 1, band));
		int col = (int) Math.floor(en[0] / 100000.0);
		int row = (int) Math.floor(en[1] / 100000.0) % 20;
		if (zone % 2 == 0) {
			row = (row + 5) % 20;
		}
		int digits = fullPrecision ? 5 : 4;
		// Digits are truncated, not rounded. At 10 m, an easting remainder of 12 345 becomes 1234.
		int div = fullPrecision ? 1 : 10;
		String e = pad((int) Math.floor(en[0] % 100000.0) / div, digits);
		String n = pad((int) Math.floor(en[1] % 100000.0) / div, digits);
		return "" + zone + BANDS.charAt(band) + separator + COLUMNS[zone % 3].charAt(col - 1) + ROWS.charAt(row) + separator + e + separator + n;
	}

	/** {latitude, longitude} of an MGRS reference (blanks allowed, 1 to 5 digit pairs). */
	public static double[] mgrsToLatLon(String mgrs) {
		// After blanks are removed, the leading digits form the zone, and the next three letters
		// are the band, column and row.
		String s = mgrs.replaceAll("\\s", "").toUpperCase();
		int i = 0;
		while (i < s.length() && Character.isDigit(s.charAt(i))) {
			i++;
		}
		if (i == 0 || s.length() < i + 3) {
			throw new IllegalArgumentException("MGRS: " + mgrs);
		}
		int zone = Integer.parseInt(s.substring(0, i));
		int band = BANDS.indexOf(s.charAt(i));
		int col = COLUMNS[zone % 3].indexOf(s.charAt(i + 1));
		int row = ROWS.indexOf(s.charAt(i + 2));
		String digits = s.substring(i + 3);
		// Easting and northing need the same number of digits, at most 5 each.
		if (zone < 1 || zone > 60 || band < 0 || col < 0 || row < 0 || digits.length() % 2 != 0 || digits.length() > 10) {
			throw new IllegalArgumentException("MGRS: " + mgrs);
		}
		int half = digits.length() / 2;
		// Example: "123456" gives half 3 and scale 100, so easting 12 300 m within the square.
		// With no digits the square's corner is returned.
		double scale = Math.pow(10, 5 - half);
		double easting = (col + 1) * 100000.0 + (half > 0 ? Integer.parseInt(digits.substring(0, half)) * scale : 0);
		double north = (half > 0 ? Integer.parseInt(digits.substring(half)) * scale : 0);
		if (zone % 2 == 0) {
			// Adding 15 modulo 20 undoes the shift of 5 that toMgrs applies for even zones.
			row = (row + 15) % 20;
		}
		north += row * 100000.0;
		// The row letters repeat every 2000 km; take the first northing inside the band.
		double bandLat = -80.0 + band * 8.0;
		// Northing of the band's southern edge on the central meridian.
		double bandNorth = project(bandLat, centralMeridian(zone), centralMeridian(zone), WGS84_A, WGS84_F, K0)[1];
		boolean south = bandLat < 0;
		if (south) {
			bandNorth += 10000000.0;
		}
		// The 100 km allowance keeps squares that begin just south of the band edge in the same
		// cycle.
		while (north < bandNorth - 100000.0) {
			north += 2000000.0;
		}
		// Southern northings lose their false northing and become negative before unprojecting.
		return unproject(easting - 500000.0, south ? north - 10000000.0 : north, centralMeridian(zone), WGS84_A, WGS84_F, K0);
	}

	private static String pad(int v, int len) {
		String s = String.valueOf(v);
		while (s.length() < len) {
			// Pads on the left only; longer numbers are kept unchanged.
			s = "0" + s;
		}
		return s;
	}

	/** Transverse Mercator {x, y} relative to the central meridian and the equator. */
	static double[] project(double lat, double lon, double lon0, double a, double f, double k0) {
		// Gives the first eccentricity squared, derived from the flattening, and ep2 the second.
		double e2 = f * (2 - f);
		double ep2 = e2 / (1 - e2);
		double phi = Math.toRadians(lat);
		double sin = Math.sin(phi), cos = Math.cos(phi), tan = Math.tan(phi);
		double n = a / Math.sqrt(1 - e2 * sin * sin);
		double t = tan * tan;
		double c = ep2 * cos * cos;
		double aa = Math.toRadians(lon - lon0) * cos;
		double m = meridianArc(phi, a, e2);
		double x = k0 * n * (aa + (1 - t + c) * Math.pow(aa, 3) / 6 + (5 - 18 * t + t * t + 72 * c - 58 * ep2) * Math.pow(aa, 5) / 120);
		double y = k0 * (m + n * tan * (aa * aa / 2 + (5 - t + 9 * c + 4 * c * c) * Math.pow(aa, 4) / 24
				+ (61 - 58 * t + t * t + 600 * c - 330 * ep2) * Math.pow(aa, 6) / 720));
		return new double[] { x, y };
	}

	/** Inverse of project: {latitude, longitude}. */
	static double[] unproject(double x, double y, double lon0, double a, double f, double k0) {
		double e2 = f * (2 - f);
		double ep2 = e2 / (1 - e2);
		// Rectifying latitude of the footpoint, from the northing divided by the scale factor.
		double mu = (y / k0) / (a * (1 - e2 / 4 - 3 * e2 * e2 / 64 - 5 * e2 * e2 * e2 / 256));
		double e1 = (1 - Math.sqrt(1 - e2)) / (1 + Math.sqrt(1 - e2));
		double phi1 = mu + (3 * e1 / 2 - 27 * Math.pow(e1, 3) / 32) * Math.sin(2 * mu) + (21 * e1 * e1 / 16 - 55 * Math.pow(e1, 4) / 32) * Math.sin(4 * mu)
				+ (151 * Math.pow(e1, 3) / 96) * Math.sin(6 * mu) + (1097 * Math.pow(e1, 4) / 512) * Math.sin(8 * mu);
		double sin = Math.sin(phi1), cos = Math.cos(phi1), tan = Math.tan(phi1);
		double c1 = ep2 * cos * cos;
		double t1 = tan * tan;
		double n1 = a / Math.sqrt(1 - e2 * sin * sin);
		double r1 = a * (1 - e2) / Math.pow(1 - e2 * sin * sin, 1.5);
		// Scaled distance from the central meridian; the latitude and longitude corrections are
		// series in it.
		double d = x / (n1 * k0);
		double phi = phi1 - (n1 * tan / r1) * (d * d / 2 - (5 + 3 * t1 + 10 * c1 - 4 * c1 * c1 - 9 * ep2) * Math.pow(d, 4) / 24
				+ (61 + 90 * t1 + 298 * c1 + 45 * t1 * t1 - 252 * ep2 - 3 * c1 * c1) * Math.pow(d, 6) / 720);
		double lam = (d - (1 + 2 * t1 + c1) * Math.pow(d, 3) / 6 + (5 - 2 * c1 + 28 * t1 - 3 * c1 * c1 + 8 * ep2 + 24 * t1 * t1) * Math.pow(d, 5) / 120) / cos;
		return new double[] { Math.toDegrees(phi), lon0 + Math.toDegrees(lam) };
	}

	private static double meridianArc(double phi, double a, double e2) {
		// Gives the arc length along the meridian from the equator to phi, as a series in the
		// eccentricity.
		double e4 = e2 * e2, e6 = e4 * e2;
		return a * ((1 - e2 / 4 - 3 * e4 / 64 - 5 * e6 / 256) * phi - (3 * e2 / 8 + 3 * e4 / 32 + 45 * e6 / 1024) * Math.sin(2 * phi)
				+ (15 * e4 / 256 + 45 * e6 / 1024) * Math.sin(4 * phi) - (35 * e6 / 3072) * Math.sin(6 * phi));
	}
}
