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

}
