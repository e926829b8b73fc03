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

	default String getExtraInfo(String mimeType) {
		return getExtraAsString(mimeType);
	}
}
