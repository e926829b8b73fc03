package port.map3d;

import javax.microedition.ui.Graphics;

import app.map.MapController;
import app.map.MapView;
import app.map.MapViewBase;
import fendelor.map.data.MapLicense;

/**
 * Makes the 3D map view. Stand-in for the 3D renderer (the original engine is not rebuilt): the
 * view holds the opened map, position and zoom like the 2D view, but draws no map: only a plain
 * fill marked "3D"; it hides the home-screen widgets like the 3D view does.
 */
public class Map3dFactory {
	public static MapView create(MapController controller, Runnable onCloseTrack) {
		return new Map3dView(controller, onCloseTrack);
	}

	static class Map3dView extends MapViewBase {
		/** Closes the app's track (the 3D engine's track close action; the stand-in has none). */
		private final Runnable onCloseTrack;

		Map3dView(MapController controller, Runnable onCloseTrack) {
			super(controller, MapType.MAP_TYPE_3D);
			this.onCloseTrack = onCloseTrack;
		}

		@Override
		public boolean hidesWidgets() {
			return true;
		}

		@Override
		protected void drawMap(Graphics g, int w, int h, MapLicense p) {
			g.setColor(0xFFDDE6EE);
			g.fillRect(0, 0, w, h);
			g.setColor(0xFF405060);
			g.setFontSize(Math.max(12, h / 12));
			g.drawString("3D", w / 2, h / 2, Graphics.HCENTER | Graphics.VCENTER);
		}
	}
}
