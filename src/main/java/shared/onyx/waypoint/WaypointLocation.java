/*
 * Wraps one waypoint position, fixed at construction; a null position is kept as it is.
 */
package shared.onyx.waypoint;

import shared.onyx.geo.AltitudeSample;

/**
 * Where a waypoint is.
 */
public class WaypointLocation {

	private final AltitudeSample position;

	public WaypointLocation(AltitudeSample position) {
		this.position = position;
	}

	public AltitudeSample getPosition() {
		return position;
	}
}
