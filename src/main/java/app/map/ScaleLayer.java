package app.map;

import javax.microedition.ui.Graphics;

import shared.onyx.geo.AltitudeSample;

import fendelor.util.ScaledMap;

/**
 * The scale bar: a bar of a round length (1, 2 or 5 times a power of ten metres) of at most a
 * fifth of the width. A tap on it pauses map drawing, another tap resumes it; while paused the bar
 * is red.
 */
public class ScaleLayer {
	private final MapGuiLayer layer;
	private ScaledMap map;
	private float scale;
	private AltitudeSample center;
	private int alignment = Graphics.BOTTOM | Graphics.LEFT;
	private int width, height;

	public ScaleLayer(MapGuiLayer layer) {
		this.layer = layer;
	}

	/** A scale of 0 or less (3D) hides the bar. */
	public void update(ScaledMap map, float scale, AltitudeSample center) {
		this.map = map;
		this.scale = scale;
		this.center = center;
	}

	public void setAlignment(int a) {
		alignment = a;
	}

	public void setSize(int w, int h) {
		width = w;
		height = h;
	}

	private int barHeight() {
		return Math.max(20, 28 * MapRenderSettings.density / 160);
	}

	private int top() {
		return (alignment & Graphics.TOP) != 0 ? layer.getButtonBarHeight() + 8 : height - barHeight() - 8;
	}

	/** The bar's length in metres and pixels, or null when the scale is unknown. */
	int[] measure() {
		double mpp = map != null ? map.getResolution(center) : 0;
		if (mpp <= 0 || scale <= 0 || width <= 0) {
			return null;
		}
		double max = mpp * width / 5;
		double step = Math.pow(10, Math.floor(Math.log10(max)));
		double len = max >= 5 * step ? 5 * step : max >= 2 * step ? 2 * step : step;
		return new int[] { (int) len, (int) Math.round(len / mpp) };
	}

	/** 0 when x, y misses the bar; -1 when map drawing runs (a tap pauses it), 1 when it is paused. */
	public int hitTest(int x, int y) {
		int[] m = measure();
		if (m == null || x < 8 || x > 8 + m[1] + 60 || y < top() || y > top() + barHeight()) {
			return 0;
		}
		return layer.mapView != null && layer.mapView.suspended ? 1 : -1;
	}

	public void paint(Graphics g) {
		int[] m = measure();
		if (m == null) {
			return;
		}
		int y = top(), h = barHeight();
		boolean paused = layer.mapView != null && layer.mapView.suspended;
		g.setColor(paused ? 0xFFD00000 : 0xFF000000);
		g.fillRect(8, y + h - 6, m[1], 4);
		g.fillRect(8, y + h / 2, 2, h / 2);
		g.fillRect(8 + m[1] - 2, y + h / 2, 2, h / 2);
		g.setFontSize(h * 0.5f);
		String text = m[0] >= 1000 ? (m[0] / 1000) + " km" : m[0] + " m";
		g.drawString(text, 12 + m[1], y + h - 4, Graphics.LEFT | Graphics.BOTTOM);
	}
}
