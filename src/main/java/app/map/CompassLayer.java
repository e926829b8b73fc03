package app.map;

import javax.microedition.ui.Graphics;

/**
 * The compass in a corner of the map: a needle pointing to north as the map is rotated. A tap on
 * it opens the zoom controls.
 */
public class CompassLayer {
	private final MapGuiLayer layer;
	private int alignment = Graphics.BOTTOM | Graphics.RIGHT;
	private int width, height;

	public CompassLayer(MapGuiLayer layer) {
		this.layer = layer;
	}

	private int size() {
		return Math.max(40, 56 * MapRenderSettings.density / 160);
	}

	private int left() {
		return (alignment & Graphics.RIGHT) != 0 ? width - size() - 8 : 8;
	}

	private int top() {
		return (alignment & Graphics.TOP) != 0 ? layer.getButtonBarHeight() + 8 : height - size() - 8;
	}

	public void setAlignment(int a) {
		alignment = a;
	}

	public void setSize(int w, int h) {
		width = w;
		height = h;
	}

	public boolean contains(int x, int y) {
		return x >= left() && x < left() + size() && y >= top() && y < top() + size();
	}

	public void paint(Graphics g) {
		int s = size(), x = left(), y = top(), cx = x + s / 2, cy = y + s / 2;
		int rotation = layer.mapView != null ? layer.mapView.rotation : 0;
		g.setColor(0xC0FFFFFF);
		g.fillArc(x, y, s, s, 0, 360);
		g.save();
		g.rotate(-rotation, cx, cy);
		g.setColor(0xFFD00000);
		g.fillTriangle(cx, y + 4, cx - s / 8, cy, cx + s / 8, cy);
		g.setColor(0xFF404040);
		g.fillTriangle(cx, y + s - 4, cx - s / 8, cy, cx + s / 8, cy);
		g.restore();
	}
}
