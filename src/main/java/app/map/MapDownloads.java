package app.map;

import shared.onyx.geo.AltitudeSample;

import fendelor.apps.common.AppContext;
import fendelor.dialogs.App;
import fendelor.map.data.Atlas;
import fendelor.map.data.MapLicense;
import fendelor.map.source.MapDescriptor;
import fendelor.map.source.RasterMapDescriptor;

/**
 * Loading (or deleting) the tiles of a map area through the tile loader screen.
 */
public class MapDownloads {
	/**
	 * True for an atlas whose tiles can be loaded; interactive (download mode) also needs the
	 * network.
	 */
	public static boolean isDownloadable(MapDescriptor map, boolean interactive) {
		if (!(map instanceof Atlas) || (((Atlas) map).flags & 4) == 0 || ((Atlas) map).getEntries().length == 0) {
			return false;
		}
		return !interactive || AppContext.isNetworkAvailable();
	}

	/**
	 * Shows the tile loader for the area {north-west, south-east}; without an area, for the square
	 * of size pixels (at the map's own resolution) around the followed position.
	 */
	public static void download(RasterMapDescriptor map, AltitudeSample[] area, AltitudeSample followTarget, boolean load,
			int size) {
		if (!(map instanceof Atlas)) {
			return;
		}
		Atlas atlas = (Atlas) map;
		AltitudeSample[] corners = area;
		if (corners == null && followTarget != null && atlas.getEntries().length > 0) {
			MapLicense l = atlas.getEntries()[0].getMap();
			int[] c = l.toPixel(followTarget);
			double[] nw = l.toLatLon(c[0] - size, c[1] - size);
			double[] se = l.toLatLon(c[0] + size, c[1] + size);
			corners = new AltitudeSample[] { new AltitudeSample(nw[0], nw[1], 0), new AltitudeSample(se[0], se[1], 0) };
		}
		if (corners == null) {
			return;
		}
		App.getDisplay().setCurrent(new MapTileLoader(corners, atlas, !load));
	}
}
