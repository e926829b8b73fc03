package shared.onyx.gps;

import shared.onyx.geo.PositionListener;

/**
 * Receives every GPS update (state plus event) and the positions.
 */
public interface LocationListener extends PositionListener {
	void onLocationUpdate(GpsFix fix, GpsEvent event);
}
