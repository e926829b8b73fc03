/*
 * Read-only view of one position fix: coordinates with accuracy, fix time, heading, speed,
 * altitude and satellite data, plus extra strings looked up by key.
 */
package javax.microedition.location;

/**
 * JSR-179 Location as fendelor.latlon.Jsr179LocationProvider reads it; TrackedLocation implements it.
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

	/**
	 * Uses the MIME type as the key for getExtraAsString.
	 */
	default String getExtraInfo(String mimeType) {
		return getExtraAsString(mimeType);
	}
}
