package shared.onyx.geo;

import shared.onyx.gps.GpsPosition;

/**
 * One position fix as the app's location providers deliver it (fendelor.latlon.LocationProvider
 * dispatches these to FixListeners).
 */
public abstract class LocationFix {

	/** Time of the fix in milliseconds. */
	public abstract long getTime();

	public abstract GpsPosition getCoordinate();

	/** Horizontal accuracy in metres, 0 when unknown. */
	public abstract float getAccuracy();

	public abstract float getVerticalAccuracy();

	/** Course over ground in degrees, -1 or NaN when unknown. */
	public abstract float getCourse();

	/** Speed in m/s. */
	public abstract float getSpeed();

	public abstract boolean isValid();

	/** 0 (poor) to 4 (good), -1 without a valid fix. */
	public abstract int getQuality();

	/** Satellites used, -1 when unknown. */
	public abstract int getSatelliteCount();

	/** JSR-179 location method; 131072 marks a network-based fix. */
	public abstract int getLocationMethod();

	public FixDetails getDetails() {
		return null;
	}

	/** Altitude from the pressure sensor, or null. */
	public Integer getAltitudeCorrection() {
		return null;
	}
}
