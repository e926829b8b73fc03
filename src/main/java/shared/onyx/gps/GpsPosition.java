package shared.onyx.gps;

import shared.onyx.geo.AltitudeSample;

/**
 * A position measured by the GPS, with the fix data that came with it.
 */
public class GpsPosition extends AltitudeSample {

	/** Milliseconds. */
	public long time;
	/** m/s, negative when unknown. */
	public float speed = -1.0F;
	/** Degrees, negative when unknown. */
	public float course = -1.0F;
	/** Metres, 0 when unknown. */
	public float accuracy;
	public int satellites = -1;

	public GpsPosition(double latitude, double longitude, float altitude) {
		super(latitude, longitude, altitude);
		time = System.currentTimeMillis();
	}

	public GpsPosition(AltitudeSample position) {
		this(position.getLatitude(), position.getLongitude(), position.getAltitude());
	}

	public float getSpeed() {
		return speed;
	}
}
