package app.map;

import java.io.File;

import fendelor.apps.common.AppContext;
import fendelor.map.data.MapData;

/**
 * The map or overlay folder a LayerAction works on: an installed map, or an overlay archive by
 * its name in the overlays folder.
 */
public class LayerSource {
	private final MapData map;
	private final String fileName;

	public LayerSource(MapData map) {
		this.map = map;
		this.fileName = null;
	}

	public LayerSource(String fileName) {
		this.map = null;
		this.fileName = fileName;
	}

	public MapData getMap() {
		return map;
	}

	/** Folder of the map or overlay on storage. */
	public String getPath() {
		if (map != null) {
			return map.location;
		}
		String dir = AppContext.getInstance().getDataPath("overlays");
		return (dir.endsWith("/") ? dir : dir + "/") + fileName;
	}

	public String getName() {
		return map != null ? map.getLabel(true) : fileName;
	}

	public boolean isInstalled() {
		String p = getPath();
		return p != null && new File(p).exists();
	}
}
