package fendelor.latlon;

import shared.onyx.elevation.ElevationModel;
import shared.onyx.geo.AltitudeSample;
import shared.onyx.geo.LocationFix;
import fendelor.rating.Settings;

/**
 * Altitude mode "Luftdruck": writes the barometric altitude into fixes. The pressure altitude is
 * calibrated once against the elevation model where that is precise (grid under 40 m); the
 * offset is kept in the setting "pressure offset".
 */
public class TrackWriter {

	private final ElevationModel elevation;
	private final Settings settings;
	private boolean calibrated;
	private int offset;

	public TrackWriter(ElevationModel elevation, Settings settings) {
		this.elevation = elevation;
		this.settings = settings;
		String stored = settings.getString("pressure offset");
		if (stored != null && stored.length() > 0) {
			try {
				offset = Integer.parseInt(stored);
				calibrated = true;
			} catch (NumberFormatException e) {
			}
		}
	}

	/** A fix without pressure altitude is left as it is. */
	public void write(LocationFix fix) {
		Integer pressure = fix.getAltitudeCorrection();
		AltitudeSample position = fix.getCoordinate();
		if (pressure == null || position == null) {
			return;
		}
		if (!calibrated && elevation != null) {
			int[] dem = elevation.lookup(position);
			if (dem != null && dem[1] < 40) {
				offset = dem[0] - pressure.intValue();
				calibrated = true;
				settings.set("pressure offset", String.valueOf(offset));
			}
		}
		position.setAltitude(pressure.intValue() + offset);
	}
}
