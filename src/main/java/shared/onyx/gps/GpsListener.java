package shared.onyx.gps;

import shared.onyx.geo.AltitudeSample;
import shared.onyx.geo.PositionListener;

/**
 * Receives GPS events (fixes, state and connection changes); higher priority first. Registered
 * through GpsManager.addPositionListener it gets the events instead of bare positions.
 */
public interface GpsListener extends PositionListener {
	void onGpsEvent(GpsEvent event, GpsFix fix);

	int getPriority();

	@Override
	default void onPositionChanged(AltitudeSample position) {
	}
}
