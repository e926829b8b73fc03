package fendelor.dialogs;

import javax.microedition.ui.Graphics;

import shared.onyx.app.StringList;

import app.map.RouteItem;

/**
 * The layer under the map controls that holds the items reacting to taps on the map (the shown
 * route).
 */
public class GestureLayer {
	private final StringList<RouteItem> items = new StringList<RouteItem>();
	private int width, height;

	public synchronized void addItem(RouteItem item) {
		items.add(item);
		item.setSize(width, height);
	}

	public synchronized void removeItem(RouteItem item) {
		items.remove(item);
	}

	public synchronized void setSize(int w, int h) {
		width = w;
		height = h;
		for (RouteItem it : items) it.setSize(w, h);
	}

	public synchronized boolean handlePress(int x, int y) {
		for (RouteItem it : items) {
			if (it.contains(x, y)) {
				it.onTap();
				return true;
			}
		}
		return false;
	}

	public synchronized boolean handleDrag(int x, int y) {
		return false;
	}

	public synchronized void paint(Graphics g) {
		for (RouteItem it : items) it.paint(g);
	}
}
