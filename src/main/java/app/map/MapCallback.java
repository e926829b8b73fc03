package app.map;

import fendelor.map.data.MapData;

/**
 * What a map list offers for one map: open it or load its data.
 */
public interface MapCallback {
	void download(MapData map, Runnable onFinished);

	void openMap(MapData map, Runnable callback);
}
