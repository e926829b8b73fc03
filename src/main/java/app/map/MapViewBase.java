package app.map;

import javax.microedition.ui.Graphics;

import shared.onyx.geo.GeoPoint;
import shared.onyx.track.Track;
import shared.onyx.track.TrackPoint;
import shared.onyx.track.TrackUtil;

import fendelor.map.data.MapLicense;

/**
 * A flat (2D) map view: draws the opened map through drawMap, then the tracks, the shown point
 * and the GPS position over it.
 */
public abstract class MapViewBase extends MapView {
	protected MapViewBase(MapController controller, MapType type) {
		super(controller, type);
	}

	/** Draws the map itself, centre at (w/2, h/2). */
	protected abstract void drawMap(Graphics g, int w, int h, MapLicense p);

	@Override
	public void paint(Graphics g, int w, int h) {
		setSize(w, h);
		MapLicense p = getProjection();
		if (p == null || center == null) {
			g.setColor(0xFFE0E0D8);
			g.fillRect(0, 0, w, h);
			return;
		}
		drawMap(g, w, h, p);
		int[] c = toPixel(p, center);
		int dx = w / 2 - c[0], dy = h / 2 - c[1];
		drawTrack(g, track, fendelor.color.ColorParser.getInstance().parse(fendelor.rating.Settings.getInstance().getString("track color")).argb, dx, dy);
		drawTrack(g, recordingTrack, 0xFF0000CC, dx, dy);
		if (point != null) {
			drawMarker(g, p, point, pointIsTarget ? 0xFFFF8000 : 0xFF008000, dx, dy);
		}
		if (fix && gpsPosition != null) {
			drawMarker(g, p, gpsPosition, 0xFF0060FF, dx, dy);
		}
	}

	/** Draws the track through its screen positions, which its points take from this view. */
	private void drawTrack(Graphics g, Track t, int color, int dx, int dy) {
		if (t == null) {
			return;
		}
		g.setColor(color);
		int[] box = new int[2];
		TrackPoint last = null;
		for (int i = 0, n = t.getTrackPointCount(); i < n; i++) {
			TrackPoint q = t.getTrackPoint(i);
			TrackUtil.applyPointOffsets(q, this, box);
			if (last != null) {
				g.drawLine(last.screenX + dx, last.screenY + dy, q.screenX + dx, q.screenY + dy);
			}
			last = q;
		}
	}

	private void drawMarker(Graphics g, MapLicense p, GeoPoint at, int color, int dx, int dy) {
		int[] q = toPixel(p, at);
		g.setColor(color);
		g.fillArc(q[0] + dx - 6, q[1] + dy - 6, 12, 12, 0, 360);
	}
}
