package shared.onyx.microedition.location;

/**
 * What the app asks of the platform position source beyond JSR-179 (implemented by
 * javax.microedition.location.SensorLocationProvider).
 */
public interface LocationProviderInterface {

	boolean isEnabled();

	/** The receiver exists on this device. */
	boolean isAvailable();

	/** Updates are wanted but currently not delivered. */
	boolean isSuspended();

	/** Precise (not only approximate) positions are permitted. */
	boolean isPreciseMode();

	boolean enableOrientationSensor(boolean enable);

	boolean enablePressureSensor(boolean enable);

	boolean supportsHeading();

	boolean supportsSpeed();

	boolean incursCost();

}
