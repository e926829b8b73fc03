package shared.onyx.gps;

import shared.onyx.geo.LocationFix;

/**
 * The GPS state with the fix that goes with it (fix may be null). State codes as in GpsManager:
 * 1 fix, 2 no fix, 3 off, 4 network fix, 5 starting, 6 resuming, 7 stopped.
 */
public class GpsFix {

	private final int state;
	private final LocationFix fix;

	public GpsFix(int state, LocationFix fix) {
		this.state = state;
		this.fix = fix;
	}

	public int getState() {
		return state;
	}

	public GpsPosition getPosition() {
		return fix != null ? fix.getCoordinate() : null;
	}

	public float getSpeed() {
		return fix != null ? fix.getSpeed() : 0.0F;
	}

	public int getSatelliteCount() {
		return fix != null ? fix.getSatelliteCount() : -1;
	}

	public float getAccuracy() {
		return fix != null ? fix.getAccuracy() : -1.0F;
	}
}
