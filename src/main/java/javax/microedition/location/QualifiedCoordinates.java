package javax.microedition.location;

/**
 * JSR-179 QualifiedCoordinates with the short names fendelor.latlon.p calls; AccuracyCoordinates
 * implements it.
 */
public interface QualifiedCoordinates {

	float getLatitude();

	float getLongitude();

	float getAltitude();

	float getHorizontalAccuracy();

	float getVerticalAccuracy();

	default double a() {
		return getLatitude();
	}

	default double b() {
		return getLongitude();
	}

	default float c() {
		return getAltitude();
	}

	default float d() {
		return getHorizontalAccuracy();
	}

	default float e() {
		return getVerticalAccuracy();
	}
}
