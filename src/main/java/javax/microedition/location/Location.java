package javax.microedition.location;

/**
 * JSR-179 Location with the short names fendelor.latlon.p calls; TrackedLocation implements it.
 */
public interface Location {

	Integer getAltitudeCorrection();

	boolean isFixed();

	long getFixTime();

	AccuracyCoordinates getCoordinates();

	float getHeading();

	int getAltitudeMode();

	int getSatelliteCount();

	float getSpeed();

	String getExtraAsString(String key);

	default Integer a() {
		return getAltitudeCorrection();
	}

	/** isValid */
	default boolean b() {
		return isFixed();
	}

	/** getTimestamp */
	default long c() {
		return getFixTime();
	}

	/** getQualifiedCoordinates */
	default QualifiedCoordinates d() {
		return getCoordinates();
	}

	/** getCourse */
	default float e() {
		return getHeading();
	}

	/** getLocationMethod */
	default int f() {
		return getAltitudeMode();
	}

	default int g() {
		return getSatelliteCount();
	}

	default String getExtraInfo(String mimeType) {
		return getExtraAsString(mimeType);
	}
}
