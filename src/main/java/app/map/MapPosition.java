package app.map;

import shared.onyx.geo.AltitudeSample;
import shared.onyx.geo.GeoPoint;

/**
 * Where a map view stands: centre, zoom level, rotation and whether it follows the GPS position.
 */
public class MapPosition {
	public AltitudeSample center;
	public int zoomLevel = 3;
	public int rotation;
	public boolean followPosition;

	public static MapPosition create(GeoPoint center) {
		MapPosition p = new MapPosition();
		if (center != null) {
			p.center = new AltitudeSample(center.getLatitude(), center.getLongitude(), 0);
		}
		return p;
	}

	public static MapPosition of(GeoPoint center) {
		return create(center);
	}

	@Override
	public String toString() {
		return center + " z" + zoomLevel + (followPosition ? " follow" : "");
	}
}
