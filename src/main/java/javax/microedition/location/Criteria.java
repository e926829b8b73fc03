package javax.microedition.location;

/**
 * JSR-179 Criteria: what the app asks of the position source. SensorLocationProvider uses the
 * cost flag as its network policy (network fixes only when cost is allowed).
 */
public class Criteria {

	public static final int NO_REQUIREMENT = 0;
	public static final int POWER_USAGE_LOW = 1;
	public static final int POWER_USAGE_MEDIUM = 2;
	public static final int POWER_USAGE_HIGH = 3;

	private boolean costAllowed = true;
	private boolean altitudeRequired;
	private boolean speedAndCourseRequired;
	private int powerConsumption = NO_REQUIREMENT;

	public void setCostAllowed(boolean costAllowed) {
		this.costAllowed = costAllowed;
	}

	/** Network (cell/Wi-Fi) positions may be used when cost is allowed. */
	public boolean isNetworkAllowed() {
		return costAllowed;
	}

	public void setAltitudeRequired(boolean altitudeRequired) {
		this.altitudeRequired = altitudeRequired;
	}

	/** setSpeedAndCourseRequired */
	public void setSpeedAndCourseRequired(boolean required) {
		speedAndCourseRequired = required;
	}

	/** setPreferredPowerConsumption */
	public void setPreferredPowerConsumption(int level) {
		powerConsumption = level;
	}
}
