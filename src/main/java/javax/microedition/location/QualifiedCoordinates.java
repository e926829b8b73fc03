package javax.microedition.location;

/**
 * JSR-179 QualifiedCoordinates as fendelor.latlon.Jsr179LocationProvider reads them; AccuracyCoordinates implements it.
 */
public interface QualifiedCoordinates {

	float getLatitude();

	float getLongitude();

	float getAltitude();

	float getHorizontalAccuracy();

	float getVerticalAccuracy();

}
