package javax.microedition.location;

/**
 * JSR-179 LocationProvider under its standard name, as fendelor.latlon.Jsr179LocationProvider calls it. The
 * implementation is SensorLocationProvider (Android GPS and sensors). States:
 * AVAILABLE 1, TEMPORARILY_UNAVAILABLE 2, OUT_OF_SERVICE 3 (4 = network fix).
 */
public abstract class LocationProvider {

	public static final int AVAILABLE = 1;
	public static final int TEMPORARILY_UNAVAILABLE = 2;
	public static final int OUT_OF_SERVICE = 3;

	/** Setting "local_dist": distances are computed on a local plane (AltitudeSample.distanceTo). */
	public static boolean localDistance;

	/** A provider for the criteria (null = defaults), or null when the platform has none. */
	public static LocationProvider getInstance(Criteria criteria) throws LocationException {
		if (!SensorLocationProvider.isSupported()) {
			return null;
		}
		return SensorLocationProvider.create(criteria);
	}

	/** Whether the altitude model correction (special altitude filter) can be used. */
	public static boolean isAltitudeModelSupported() {
		return SensorLocationProvider.isSupported();
	}

	public abstract int getState();

	public abstract void enableAltitudeModel(boolean enable);

	public abstract boolean hasAltitudeModel();

	/** Stops location updates and sensors; a later setLocationListener starts them again. */
	public abstract void reset();

	public abstract void start(ProviderListener listener, int interval, int powerProfile, int costProfile);

	/** JSR-179: interval in seconds; a null listener stops the updates. */
	public void setLocationListener(LocationListener listener, int interval, int timeout, int maxAge) {
		start(listener, interval, timeout, maxAge);
	}

}
