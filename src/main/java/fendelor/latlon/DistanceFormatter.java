package fendelor.latlon;

import shared.onyx.geo.AltitudeSample;
import shared.onyx.gps.GpsPosition;
import shared.onyx.lang.StringTable;

/**
 * Position texts. format(code, p) writes "latitude longitude" in one of the coordinate formats of
 * AltitudeSample (UTM, Gauss-Krueger and MGRS as grid values); AltitudeSample(String) reads the
 * degree forms back.
 */
public final class DistanceFormatter {

	private DistanceFormatter() {
	}

	public static String format(int format, AltitudeSample p) {
		switch (format) {
			case AltitudeSample.FORMAT_UTM: {
				double[] en = UtmCoords.fromLatLon(p.getLatitude(), p.getLongitude());
				return UtmCoords.utmZone(p.getLongitude()) + " E" + (long) en[0] + " N" + (long) en[1];
			}
			case AltitudeSample.FORMAT_GAUSS_KRUEGER: {
				double[] rh = GaussKruger.fromLatLon(p.getLatitude(), p.getLongitude());
				return "R" + (long) rh[0] + " H" + (long) rh[1];
			}
			case AltitudeSample.FORMAT_MGRS:
				return UtmCoords.toMgrs(p.getLatitude(), p.getLongitude(), true, ' ');
			default:
				return AltitudeSample.toDisplayString(p.getLatitude(), format) + " " + AltitudeSample.toDisplayString(p.getLongitude(), format);
		}
	}

	/** Decimal degrees with six places (about 0.1 m). */
	public static String formatPrecise(AltitudeSample p) {
		return format(AltitudeSample.FORMAT_DEGREES_PRECISE, p);
	}

	/** Label/value pairs of the position in the format chosen in the settings, for info forms. */
	public static String[] format(GpsPosition p) {
		int f = AltitudeSample.format;
		if (f == AltitudeSample.FORMAT_UTM || f == AltitudeSample.FORMAT_GAUSS_KRUEGER || f == AltitudeSample.FORMAT_MGRS) {
			return new String[] { StringTable.POSITION, format(f, p) };
		}
		return new String[] { StringTable.LATITUDE, AltitudeSample.toDisplayString(p.getLatitude(), f), StringTable.LONGITUDE,
				AltitudeSample.toDisplayString(p.getLongitude(), f) };
	}

	/** Reads a text written by format(code, p); null when it cannot be read. */
	public static AltitudeSample parse(int format, String text) {
		try {
			String t = text.trim().toUpperCase();
			switch (format) {
				case AltitudeSample.FORMAT_UTM: {
					String[] parts = t.split("[\\sEN]+");
					double[] ll = UtmCoords.toLatLon(Double.parseDouble(parts[1]), Double.parseDouble(parts[2]), Integer.parseInt(parts[0]));
					return new AltitudeSample(ll[0], ll[1]);
				}
				case AltitudeSample.FORMAT_GAUSS_KRUEGER: {
					String[] parts = t.replaceFirst("^R", "").split("[\\sH]+");
					double[] ll = GaussKruger.toLatLon(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]));
					return new AltitudeSample(ll[0], ll[1]);
				}
				case AltitudeSample.FORMAT_MGRS: {
					double[] ll = UtmCoords.mgrsToLatLon(t);
					return new AltitudeSample(ll[0], ll[1]);
				}
				default:
					return new AltitudeSample(t);
			}
		} catch (Exception e) {
			return null;
		}
	}
}
