package shared.onyx.geo;

/**
 * A position on the WGS84 ellipsoid: latitude and longitude in degrees, altitude in metres
 * (-1 means unknown). Also holds the coordinate display formats (codes 1..8, see FORMAT_NAMES).
 */
public class AltitudeSample extends GeoPoint {

	public static final int FORMAT_DMS = 1;
	public static final int FORMAT_HDDMM = 2;
	public static final int FORMAT_DEGREES = 3;
	public static final int FORMAT_DMS_DECIMAL = 4;
	public static final int FORMAT_UTM = 5;
	public static final int FORMAT_GAUSS_KRUEGER = 6;
	public static final int FORMAT_MGRS = 7;
	public static final int FORMAT_DEGREES_PRECISE = 8;

	/** Names of the formats; index = format code - 1. */
	public static final String[] FORMAT_NAMES = { "GGGMMSS", "GGGMM.mmmm", "GGG.gggg", "GGGMMSS.ss", "UTM", "Gau\u00df-Kr\u00fcger",
			"MGRS", "GGG.gggggg" };
	public static final String[] FORMAT_LIST = FORMAT_NAMES;

	/** Format code used for showing positions, set from the setting "coordinate format". */
	public static int format = FORMAT_HDDMM;

	public static final double EARTH_RADIUS = 6371000.0;

	public double latitude;
	public double longitude;
	public float altitude;

	public AltitudeSample() {
		this(0.0, 0.0, -1.0F);
	}

	/** A point at 0/0, with altitude 0 when hasAltitude, otherwise unknown (-1). */
	public AltitudeSample(boolean hasAltitude) {
		this(0.0, 0.0, hasAltitude ? 0.0F : -1.0F);
	}

	public AltitudeSample(double latitude, double longitude, float altitude) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.altitude = altitude;
	}

	public AltitudeSample(double latitude, double longitude) {
		this(latitude, longitude, -1.0F);
	}

	/** Each part as decimal degrees or "D:M:S" / "D:M", a leading '-' or S/W for south and west. */
	public AltitudeSample(String latitude, String longitude) {
		this(parseDegrees(latitude), parseDegrees(longitude), -1.0F);
	}

	/** Parses "lat,lon[,alt]" (also separated by ';' or blanks), as written by toString. */
	public AltitudeSample(String text) {
		this();
		String[] parts = text.trim().split("[,; ]+");
		if (parts.length < 2) {
			throw new IllegalArgumentException("Position: " + text);
		}
		latitude = parseDegrees(parts[0]);
		longitude = parseDegrees(parts[1]);
		if (parts.length > 2) {
			altitude = Float.parseFloat(parts[2]);
		}
	}

	public AltitudeSample(AltitudeSample other) {
		this(other.getLatitude(), other.getLongitude(), other.getAltitude());
	}

	public static double parseDegrees(String s) {
		s = s.trim();
		double sign = 1.0;
		if (s.length() > 0) {
			char c = Character.toUpperCase(s.charAt(0));
			if (c == 'N' || c == 'E' || c == 'S' || c == 'W') {
				sign = (c == 'S' || c == 'W') ? -1.0 : 1.0;
				s = s.substring(1).trim();
			}
		}
		if (s.startsWith("-")) {
			sign = -sign;
			s = s.substring(1);
		}
		String[] dms = s.split("[:\u00b0'\"]+");
		double value = 0.0;
		double unit = 1.0;
		for (int i = 0; i < dms.length && i < 3; i++) {
			if (dms[i].trim().length() > 0) {
				value += Double.parseDouble(dms[i].trim().replace(',', '.')) * unit;
			}
			unit /= 60.0;
		}
		return sign * value;
	}

	@Override
	public double getLatitude() {
		return latitude;
	}

	@Override
	public double getLongitude() {
		return longitude;
	}

	@Override
	public float getAltitude() {
		return altitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setAltitude(float altitude) {
		this.altitude = altitude;
	}

	/** The point itself (callers that hold it as a sample ask for its point). */
	public GeoPoint getPoint() {
		return this;
	}

	public boolean hasAltitude() {
		return altitude != -1.0F;
	}

	public void copyFrom(AltitudeSample other) {
		latitude = other.getLatitude();
		longitude = other.getLongitude();
		altitude = other.getAltitude();
	}

	/** A position is valid inside the coordinate range and not at 0/0, which stands for "none". */
	public boolean isValid() {
		return !(latitude == 0.0 && longitude == 0.0) && latitude >= -90.0 && latitude <= 90.0 && longitude >= -180.0 && longitude <= 180.0;
	}

	/** True when latitude or longitude differ (altitude is not compared). */
	public boolean differsFrom(AltitudeSample other) {
		return other == null || other.getLatitude() != getLatitude() || other.getLongitude() != getLongitude();
	}

	/**
	 * Distance in metres on the earth sphere (haversine). With the setting "local_dist" a flat
	 * local approximation is used, which is faster and exact enough for short distances.
	 */
	public double distanceTo(AltitudeSample other) {
		double lat1 = Math.toRadians(getLatitude());
		double lat2 = Math.toRadians(other.getLatitude());
		double dLat = lat2 - lat1;
		double dLon = Math.toRadians(other.getLongitude() - getLongitude());
		if (javax.microedition.location.LocationProvider.localDistance) {
			double x = dLon * Math.cos((lat1 + lat2) / 2.0);
			return Math.sqrt(x * x + dLat * dLat) * EARTH_RADIUS;
		}
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2.0 * EARTH_RADIUS * Math.atan2(Math.sqrt(a), Math.sqrt(1.0 - a));
	}

	public double distanceFrom(AltitudeSample other) {
		return distanceTo(other);
	}

	/** Initial bearing towards other in degrees 0..360 (0 = north). */
	public double bearingTo(AltitudeSample other) {
		double lat1 = Math.toRadians(getLatitude());
		double lat2 = Math.toRadians(other.getLatitude());
		double dLon = Math.toRadians(other.getLongitude() - getLongitude());
		double y = Math.sin(dLon) * Math.cos(lat2);
		double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLon);
		return (Math.toDegrees(Math.atan2(y, x)) + 360.0) % 360.0;
	}

	/**
	 * One coordinate value in a degree format: 1 47°12'34", 2 47°12.5760', 3 and 8 47.2096°, 4
	 * 47°12'34.56". Grid formats (5-7) show decimal degrees.
	 */
	public static String toDisplayString(double value, int format) {
		StringBuffer b = new StringBuffer();
		if (value < 0) {
			b.append('-');
			value = -value;
		}
		int deg = (int) value;
		double min = (value - deg) * 60.0;
		switch (format) {
			case FORMAT_DMS: {
				long secs = (long) (value * 3600.0);
				b.append(secs / 3600).append('\u00b0').append(two((int) (secs / 60 % 60))).append('\'').append(two((int) (secs % 60))).append('"');
				break;
			}
			case FORMAT_HDDMM:
				b.append(deg).append('\u00b0').append(fixed(min, 4, 2)).append('\'');
				break;
			case FORMAT_DMS_DECIMAL: {
				long h = Math.round(value * 360000.0); // hundredths of seconds
				b.append(h / 360000).append('\u00b0').append(two((int) (h / 6000 % 60))).append('\'').append(fixed(h % 6000 / 100.0, 2, 2)).append('"');
				break;
			}
			case FORMAT_DEGREES_PRECISE:
				b.append(fixed(value, 6, 1)).append('\u00b0');
				break;
			default:
				b.append(fixed(value, 4, 1)).append('\u00b0');
				break;
		}
		return b.toString();
	}

	private static String two(int v) {
		return v < 10 ? "0" + v : String.valueOf(v);
	}

	/** value with the given decimals, integer part padded to intDigits. */
	static String fixed(double value, int decimals, int intDigits) {
		String s = String.format(java.util.Locale.ROOT, "%." + decimals + "f", value);
		int dot = s.indexOf('.');
		while (dot >= 0 && dot < intDigits) {
			s = "0" + s;
			dot++;
		}
		return s;
	}

	/** Format code from the stored setting value (the option index), default FORMAT_HDDMM. */
	public static int parseFormat(String setting) {
		try {
			int index = Integer.parseInt(setting.trim());
			if (index >= 0 && index < FORMAT_NAMES.length) {
				return index + 1;
			}
		} catch (Exception e) {
		}
		return FORMAT_HDDMM;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof AltitudeSample)) {
			return false;
		}
		AltitudeSample s = (AltitudeSample) o;
		return s.getLatitude() == getLatitude() && s.getLongitude() == getLongitude() && s.getAltitude() == getAltitude();
	}

	@Override
	public int hashCode() {
		long bits = Double.doubleToLongBits(getLatitude()) * 31 + Double.doubleToLongBits(getLongitude());
		return (int) (bits ^ (bits >>> 32));
	}

	/** "lat,lon,alt" with 6 decimals; the AltitudeSample(String) constructor reads it back. */
	@Override
	public String toString() {
		return fixed(getLatitude(), 6, 1) + "," + fixed(getLongitude(), 6, 1) + "," + getAltitude();
	}
}
