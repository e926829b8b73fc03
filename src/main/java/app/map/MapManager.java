package app.map;

import javax.microedition.ui.Displayable;

import shared.onyx.geo.GeoPoint;

import fendelor.apps.common.AppContext;
import fendelor.dialogs.App;
import fendelor.map.data.Atlas;
import fendelor.map.data.MapData;

/**
 * Static helpers for features that need an installed map: whether there is one, which covers an
 * area, and getting one before a screen opens.
 */
public class MapManager {
	/** The corners of an area to find a map for. */
	public static class MapKey {
		public final GeoPoint min, max;

		MapKey(GeoPoint min, GeoPoint max) {
			this.min = min;
			this.max = max;
		}
	}

	public static boolean hasMaps() {
		return Atlas.loadCached(7).length > 0;
	}

	public static MapKey getMapKey(GeoPoint min, GeoPoint max) {
		return min == null || max == null ? null : new MapKey(min, max);
	}

	/** The first installed map covering the whole area, or null. */
	public static MapData findMap(MapKey key) {
		for (MapData m : Atlas.loadCached(7)) {
			if (m.owner == null && m.covers(key.min) && m.covers(key.max)) return m;
		}
		return null;
	}

	/**
	 * Shows the screen when a map is installed; otherwise the app's map download comes first (it
	 * needs the full version) and the screen follows once a map has arrived.
	 */
	public static void ensureMaps(final Displayable screen, final Runnable onFinished) {
		if (hasMaps()) {
			App.getDisplay().setCurrent(screen);
			if (onFinished != null) onFinished.run();
			return;
		}
		AppContext.getInstance().downloadMap(null, new shared.onyx.app.Action() {
			@Override
			public void execute() {
				Atlas.loadAll(7, null);
				if (hasMaps()) {
					App.getDisplay().setCurrent(screen);
				}
				if (onFinished != null) onFinished.run();
			}
		});
	}
}
