/*
 * A full-width panel docked at the top or bottom of the screen that labels the route with its
 * point count and the first point's instruction; a tap opens the stored link when one was given.
 */
package app.map;

import javax.microedition.ui.Graphics;

import shared.onyx.app.PathElement;
import shared.onyx.lang.StringTable;

import fendelor.dialogs.App;

/**
 * The route shown on the map as a panel: how many route points it has; a tap opens its link.
 */
public class RouteItem {
	private final long id;
	private final PathElement[] path;
	private final String link;
	private final int mode;
	private int alignment = Graphics.BOTTOM | Graphics.LEFT;
	private int width, height;
	/**
	 * Panel bounds in screen pixels, recomputed by layout whenever the size or alignment changes.
	 */
	private int x, y, w, h;

	public RouteItem(long id, PathElement[] path, String link, int mode) {
		this.id = id;
		this.path = path != null ? path : new PathElement[0];
		this.link = link;
		this.mode = mode;
	}

	public void setAlignment(int a) {
		alignment = a;
		layout();
	}

	public void setSize(int w, int h) {
		width = w;
		height = h;
		layout();
	}

	private void layout() {
		// Height grows with screen density but never drops below 40; for example, density 320
		// gives 56 * 320 / 160 = 112 pixels.
		h = Math.max(40, 56 * MapRenderSettings.density / 160);
		w = width;
		x = 0;
		y = (alignment & Graphics.TOP) != 0 ? 0 : height - h;
	}

	public boolean contains(int px, int py) {
		return px >= x && px < x + w && py >= y && py < y + h;
	}

	public void onTap() {
		if (link != null) {
			App.openPage(link);
		}
	}

	public void paint(Graphics g) {
		g.setColor(0xD0FFFFFF);
		g.fillRect(x, y, w, h);
		g.setColor(0xFF000000);
		g.setFontSize(h / 3f);
		// The instruction is appended only when the first point and its instruction both exist; an
		// empty path shows a count of 0.
		String first = path.length > 0 && path[0] != null && path[0].instruction != null ? " - " + path[0].instruction : "";
		g.drawString(StringTable.routeLabel + ": " + path.length + first, x + 8, y + h / 2, Graphics.LEFT | Graphics.VCENTER);
	}
}
