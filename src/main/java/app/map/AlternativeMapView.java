package app.map;

import javax.microedition.ui.Graphics;

import fendelor.map.data.MapLicense;

/**
 * Stand-in for the vector map renderer (the original renderer is not rebuilt): it holds the opened
 * vector map, its position and zoom like the 2D view, and draws the map's area as a plain
 * outlined background with its name.
 */
public class AlternativeMapView extends MapViewBase {
	public AlternativeMapView(MapController controller) {
		super(controller, MapType.MAP_TYPE_VECTOR);
	}

	@Override
	protected void drawMap(Graphics g, int w, int h, MapLicense p) {
		g.setColor(0xFFEAF2E6);
		g.fillRect(0, 0, w, h);
		double[] b = p.getBounds();
		int[] c = toPixel(p, center);
		int[] nw = toPixel(p, new shared.onyx.geo.AltitudeSample(b[2], b[1], 0));
		int[] se = toPixel(p, new shared.onyx.geo.AltitudeSample(b[0], b[3], 0));
		int dx = w / 2 - c[0], dy = h / 2 - c[1];
		g.setColor(0xFF4A7A3A);
		g.drawRect(nw[0] + dx, nw[1] + dy, se[0] - nw[0], se[1] - nw[1]);
		g.setFontSize(12);
		g.drawString(map.getLabel(true), 4, h - 4, Graphics.LEFT | Graphics.BOTTOM);
	}
}
