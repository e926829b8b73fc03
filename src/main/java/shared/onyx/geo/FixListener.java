package shared.onyx.geo;

import fendelor.latlon.LocationProvider;

/**
 * Receives fixes from a fendelor.latlon.LocationProvider; a null fix is a state change. Listeners
 * with a higher priority are called first.
 */
public interface FixListener {
	int getPriority();

	void locationChanged(LocationProvider source, LocationFix fix);
}
