package onyx.tracking.altitude;

import shared.onyx.elevation.ElevationModel;
import shared.onyx.elevation.ElevationService;
import shared.onyx.geo.AltitudeSample;

/**
 * The special altitude filter: replaces the GPS altitude by the terrain elevation where the
 * elevation model has data. The last looked-up cell is cached, fixes come every second.
 */
public class AltitudeModel {

	private final ElevationModel elevation;
	private double lastLat = Double.NaN;
	private double lastLon = Double.NaN;
	private int[] lastValue;

	public AltitudeModel() {
		this(ElevationService.getInstance());
	}

	public AltitudeModel(ElevationModel elevation) {
		this.elevation = elevation;
	}

	/** Returns true when the altitude was replaced. */
	public boolean correct(AltitudeSample sample) {
		if (elevation == null) {
			return false;
		}
		// Within about a metre the same value is used again.
		if (lastValue == null || Math.abs(sample.getLatitude() - lastLat) > 0.00001 || Math.abs(sample.getLongitude() - lastLon) > 0.00001) {
			lastValue = elevation.lookup(sample);
			lastLat = sample.getLatitude();
			lastLon = sample.getLongitude();
		}
		if (lastValue == null) {
			return false;
		}
		sample.setAltitude(lastValue[0]);
		return true;
	}
}
