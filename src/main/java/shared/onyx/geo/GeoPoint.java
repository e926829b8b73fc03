package shared.onyx.geo;

import shared.onyx.app.Converter;

/**
 * A point on the earth. AltitudeSample is the implementation; FORMATTER (set by the app) turns a
 * point into the text shown to the user.
 */
public abstract class GeoPoint {

	public static Converter<GeoPoint, String> FORMATTER;

	public abstract double getLatitude();

	public abstract double getLongitude();

	public abstract float getAltitude();

	public abstract boolean isValid();
}
