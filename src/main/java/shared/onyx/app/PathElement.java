package shared.onyx.app;

import shared.onyx.geo.GeoPoint;

/**
 * One step of a route shown on the map: where it is and what to do there.
 */
public class PathElement {
	public final GeoPoint point;
	public final String instruction;

	public PathElement(GeoPoint point, String instruction) {
		this.point = point;
		this.instruction = instruction;
	}
}
