package app.map;

import shared.onyx.geo.GeoPoint;

import fendelor.map.data.Atlas;
import fendelor.map.data.MapData;
import fendelor.map.source.MapDescriptor;

/**
 * Looks for an installed map that covers an area or a position, preferring the map given (the
 * current one). The result (null: none) goes to onLayerResolved, which hands it on to onMapFound;
 * override either. find delivers at once; resolve only searches (it may run in the background)
 * and complete delivers its result.
 */
public class MapLayerListener {
	private MapData resolved;

	/** Finds a map covering both corners {min, max} of the bounds. */
	public void find(GeoPoint[] bounds, MapData current) {
		deliver(search(bounds, current));
	}

	/** Finds a map covering the location; complete() hands it on. */
	public void resolve(GeoPoint location, MapData selected) {
		resolved = search(new GeoPoint[] { location }, selected);
	}

	/** Hands on what resolve found. */
	public void complete() {
		deliver(resolved);
	}

	private static MapData search(GeoPoint[] points, MapData preferred) {
		if (points == null || points.length == 0) {
			return null;
		}
		if (covers(preferred, points)) {
			return preferred;
		}
		for (MapData m : Atlas.loadCached(7)) {
			if (m.owner == null && covers(m, points)) {
				return m;
			}
		}
		return null;
	}

	private static boolean covers(MapData m, GeoPoint[] points) {
		if (m == null) {
			return false;
		}
		for (GeoPoint p : points) {
			if (p == null || !m.covers(p)) return false;
		}
		return true;
	}

	private void deliver(MapData map) {
		onLayerResolved(0, map);
	}

	public void onLayerResolved(int id, MapData layer) {
		onMapFound(id, layer instanceof MapDescriptor ? (MapDescriptor) layer : null);
	}

	public void onMapFound(int direction, MapDescriptor map) {
	}
}
