package fendelor.map.source;

import shared.onyx.app.MapIndexRef;
import shared.onyx.app.PropertyFile;
import shared.onyx.geo.GeoPoint;

import app.map.MapView;
import fendelor.map.data.MapData;

/**
 * A map that a map view can open: its id, the view type it needs, its map-index reference and an
 * optional start point.
 */
public abstract class MapDescriptor extends MapData {
	/** Format version of the map data; 7 and below is the legacy format. */
	public int formatVersion;
	/** Where the map opens when no position is given, or null. */
	public GeoPoint startPoint;

	protected MapDescriptor(String name, String location, PropertyFile props) {
		super(name, location, props);
		formatVersion = getInt("formatVersion", 8);
	}

	public MapView.MapType getType() {
		return getString("types", "px").indexOf("vt") >= 0 ? MapView.MapType.MAP_TYPE_VECTOR : MapView.MapType.MAP_TYPE_2D;
	}

	public String getId() {
		return name;
	}

	/** The key of this map in the map index (manifest key indexKey), or null. */
	public MapIndexRef getIndexRef() {
		String key = getString("indexKey", null);
		return key == null ? null : new MapIndexRef(key);
	}

	/** True when every data file of the map is on storage. */
	public abstract boolean isComplete();
}
