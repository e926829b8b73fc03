package shared.onyx.geo;

/**
 * Receives new positions (from GpsManager a shared.onyx.gps.GpsPosition with time and speed).
 */
public interface PositionListener {
	void onPositionChanged(AltitudeSample position);
}
