package port.map2d;

import javax.microedition.ui.Graphics;
import javax.microedition.ui.Image;

import shared.onyx.app.StringUtils;
import shared.onyx.data.FileUtils;
import shared.onyx.tiles.TileLoader;
import shared.onyx.tiles.TileSource;

import app.map.AtlasEntry;
import app.map.MapController;
import app.map.MapPreferences;
import app.map.RouteMapView;
import app.map.TileCache;
import fendelor.map.data.Atlas;
import fendelor.map.data.MapLicense;
import fendelor.map.data.TileScheme;

/**
 * Stand-in for the 2D raster map renderer (the original renderer is not rebuilt): it holds the
 * opened map, position, zoom and visible area, and draws the map's tiles found on storage, scaled
 * to the zoom, on a plain background. Missing tiles of the visible area are asked from the tile
 * loader when the map names a tile server and online tiles are allowed.
 */
public class RasterMapView extends RouteMapView {
	public RasterMapView(MapController controller) {
		super(controller, MapType.MAP_TYPE_2D);
	}

	@Override
	protected void drawMap(Graphics g, int w, int h, MapLicense projection) {
		g.setColor(0xFFF2EFE6);
		g.fillRect(0, 0, w, h);
		if (!(map instanceof Atlas)) {
			return;
		}
		int[] c = toPixel(projection, center);
		double s = scale();
		boolean online = MapPreferences.onlineTiles();
		for (AtlasEntry e : ((Atlas) map).getEntries()) {
			final MapLicense l = e.getMap();
			final TileScheme scheme = l.getTileScheme();
			final String dir = StringUtils.normalizePath(FileUtils.parentPath(l.getFileName()));
			int ts = scheme.tileSize;
			int drawn = (int) Math.ceil(ts * s);
			// native pixel of the view's top-left corner
			double left = (c[0] - w / 2) / s, top = (c[1] - h / 2) / s;
			int x0 = Math.max(0, (int) Math.floor(left / ts)), y0 = Math.max(0, (int) Math.floor(top / ts));
			int x1 = Math.min((l.getWidth() - 1) / ts, (int) Math.floor((left + w / s) / ts));
			int y1 = Math.min((l.getHeight() - 1) / ts, (int) Math.floor((top + h / s) / ts));
			TileSource source = new TileSource() {
				@Override
				public String tileFile(int x, int y) {
					return scheme.tileFile(dir, x, y);
				}

				@Override
				public String tileUrl(int x, int y) {
					return scheme.tileUrl(x, y);
				}
			};
			for (int tx = x0; tx <= x1; tx++) {
				for (int ty = y0; ty <= y1; ty++) {
					int sx = (int) Math.round(tx * ts * s - left * s), sy = (int) Math.round(ty * ts * s - top * s);
					Image tile = TileCache.get(source.tileFile(tx, ty));
					if (tile != null) {
						g.drawImage(tile, sx, sy, drawn, drawn);
					} else if (online && source.tileUrl(tx, ty) != null && !paused) {
						TileLoader.getInstance().request(source, tx, ty);
					}
				}
			}
		}
		g.setColor(0xFF606060);
		g.setFontSize(12);
		g.drawString(map.getLabel(true), 4, h - 4, Graphics.LEFT | Graphics.BOTTOM);
	}
}
