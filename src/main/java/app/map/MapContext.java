package app.map;

import shared.onyx.menu.MenuContext;

/**
 * Context handed to the map menu items: the map view the menu was opened on.
 */
public class MapContext implements MenuContext {
	private final MapView view;

	public MapContext(MapView view) {
		this.view = view;
	}
}
