package fendelor.map.update;

import shared.onyx.app.Log;
import shared.onyx.app.ResultListener;
import shared.onyx.data.MapDataStore;

import app.map.MapLoader;
import fendelor.apps.common.AppContext;
import fendelor.apps.common.MapUpdateRequest;
import fendelor.map.data.Atlas;

/**
 * Updates the maps: prepare() drops the cached map list and, for a forced update, fetches the map
 * data properties (map groups) anew; once the map loader has rescanned the maps it is told that
 * they changed.
 */
public class MapUpdater implements ResultListener<MapLoader> {
	private final MapUpdateRequest request;

	private MapUpdater(MapUpdateRequest request) {
		this.request = request;
	}

	public static MapUpdater create(AppContext app, MapUpdateRequest request) {
		return new MapUpdater(request);
	}

	public void prepare() {
		Atlas.invalidateCache();
		if (request != null && request.isForce()) {
			try {
				MapDataStore.getInstance().updateProperties();
			} catch (Exception e) {
				Log.error("map properties update failed", e);
			}
		}
	}

	@Override
	public void onResult(MapLoader loader) {
		if (loader != null) {
			loader.refreshItems();
			loader.onMapsChanged();
		}
	}
}
