/*
 * Holds a track's points and finds their bounding box in a single pass over all latitudes and
 * longitudes.
 */
package shared.onyx.track;

import shared.onyx.app.StringList;
import shared.onyx.geo.AltitudeSample;
import shared.onyx.geo.GeoPoint;

/**
 * The points of a track.
 */
public class PointList extends StringList<TrackPoint> {

	/** {south-west, north-east} corners, or null for no points. */
	public GeoPoint[] getBounds() {
		if (isEmpty()) {
			return null;
		}
		// The start values lie outside the valid ranges, so the first point sets both corners; one
		// point at 47, 11 gives 47, 11 twice.
		double minLat = 90, minLon = 180, maxLat = -90, maxLon = -180;
		for (TrackPoint p : this) {
			minLat = Math.min(minLat, p.getLatitude());
			maxLat = Math.max(maxLat, p.getLatitude());
			minLon = Math.min(minLon, p.getLongitude());
			maxLon = Math.max(maxLon, p.getLongitude());
		}
		return new GeoPoint[] { new AltitudeSample(minLat, minLon), new AltitudeSample(maxLat, maxLon) };
	}
}
