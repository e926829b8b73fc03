package shared.onyx.maps;

import shared.onyx.data.MapDataStore;

/**
 * Readies a full map reload: the map data properties (map groups) are brought up to date first.
 */
public class MapDownloader {
	public static void prepare() {
		MapDataStore.getInstance().refreshIfOutdated();
	}
}
