package shared.onyx.zoom;

import app.map.MapGuiLayer;
import app.map.MapView;

/** The zoom of the map shown by the map layer (levels MIN..MAX), and the screen size it is shown on. */
public class ZoomModel {
	public static final int MIN = 1, MAX = 6;

	private int width;
	private int height;
	private final MapGuiLayer host;

	public ZoomModel(int width, int height, MapGuiLayer host) {
		this.width = width;
		this.height = height;
		this.host = host;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/** The current level, MIN when no map is shown. */
	public int getLevel() {
		MapView v = host.getMapView();
		return v != null ? v.getZoomLevel() : MIN;
	}

	/** Sets the level (kept within MIN..MAX) and redraws the map. */
	public void setLevel(int level) {
		MapView v = host.getMapView();
		if (v == null)
			return;
		level = Math.max(MIN, Math.min(MAX, level));
		if (level != v.getZoomLevel()) {
			v.setZoomLevel(level);
			host.repaint();
		}
	}

	public void zoomIn() {
		setLevel(getLevel() + 1);
	}

	public void zoomOut() {
		setLevel(getLevel() - 1);
	}
}
