/*
 * Paints each registered overlay as a closed outline of straight lines, shifted so the map center
 * lands at the screen center, and handles taps on overlays. contains converts a screen point to a
 * map position and, when some overlay holds it, remembers that point; onTap then reuses the
 * remembered point to list every overlay there in a timed banner, so it relies on an earlier true
 * contains. setSize must be called before use, because both the paint offset and the point
 * conversion depend on half the width and height.
 */
package app.map;

import javax.microedition.ui.Graphics;

import shared.onyx.geo.AltitudeSample;
import shared.onyx.geo.overlay.Overlay;

import fendelor.map.data.MapLicense;

/**
 * Draws the outlines of the active overlays over the map while overlays are shown; a tap inside
 * one names the overlays there in the banner.
 */
public class OverlayLayer {
	private final MapGuiLayer layer;
	private int width, height;
	/**
	 * Screen point of the last tap that hit an overlay; only contains sets it and onTap reads it.
	 */
	private int tapX, tapY;

	public OverlayLayer(MapGuiLayer layer) {
		this.layer = layer;
	}

	public void setSize(int w, int h) {
		width = w;
		height = h;
	}

	public boolean isActive() {
		// toMap reads the map view, its projection and its center, so all of these must be present
		// before contains may call it.
		return MapLayerRegistry.getInstance().isOverlaysVisible() && MapLayerRegistry.getInstance().getActiveOverlays().length > 0
				&& layer.mapView != null && layer.mapView.getProjection() != null && layer.mapView.center != null;
	}

	/** The map position under the screen point. */
	private AltitudeSample toMap(int x, int y) {
		MapView v = layer.mapView;
		MapLicense p = v.getProjection();
		int[] c = v.toPixel(p, v.center);
		// Adds the point's offset from mid-screen to the center's pixel; for example, width 480, x
		// 300 and center pixel x 1000 give map pixel x 1060.
		double[] ll = v.toLatLon(p, c[0] + x - width / 2, c[1] + y - height / 2);
		return new AltitudeSample(ll[0], ll[1], 0);
	}

	public boolean contains(int x, int y) {
		if (!isActive()) {
			return false;
		}
		AltitudeSample at = toMap(x, y);
		for (Overlay o : MapLayerRegistry.getInstance().getOverlays()) {
			if (o.contains(at)) {
				tapX = x;
				tapY = y;
				return true;
			}
		}
		return false;
	}

	/** Names the overlays at the last tapped point. */
	public void onTap() {
		AltitudeSample at = toMap(tapX, tapY);
		StringBuilder names = new StringBuilder();
		for (Overlay o : MapLayerRegistry.getInstance().getOverlays()) {
			if (o.contains(at)) names.append(names.length() > 0 ? "\n" : "").append("* ").append(o.getName());
		}
		layer.showTimedMessage(names.toString(), 1, false);
	}

	public void paint(Graphics g) {
		MapView v = layer.mapView;
		MapLicense p = v.getProjection();
		int[] c = v.toPixel(p, v.center);
		// Offset that moves the center's pixel to mid-screen; it is added to every vertex pixel
		// below.
		int dx = width / 2 - c[0], dy = height / 2 - c[1];
		g.setColor(0xFFB000B0);
		for (Overlay o : MapLayerRegistry.getInstance().getOverlays()) {
			int n = o.size();
			for (int i = 0; i < n; i++) {
				int[] a = v.toPixel(p, new AltitudeSample(o.getLatitude(i), o.getLongitude(i), 0));
				// The wrapping index joins the last vertex back to the first to close the outline;
				// a single vertex draws a zero-length line and an empty overlay draws nothing.
				int j = (i + 1) % n;
				int[] b = v.toPixel(p, new AltitudeSample(o.getLatitude(j), o.getLongitude(j), 0));
				g.drawLine(a[0] + dx, a[1] + dy, b[0] + dx, b[1] + dy);
			}
		}
	}
}
