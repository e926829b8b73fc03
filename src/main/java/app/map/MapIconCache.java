/*
 * Caches loaded icon images by name in a static table until release empties it.
 */
package app.map;

import java.util.Hashtable;

import javax.microedition.ui.Image;

import fendelor.rating.IconLoader;

/**
 * Icons the map layers draw, loaded once by name.
 */
public class MapIconCache {
	private static final Hashtable<String, Image> icons = new Hashtable<String, Image>();

	public static Image get(String name) {
		Image icon = icons.get(name);
		if (icon == null) {
			icon = IconLoader.load(name);
			// Failed loads are not cached, so a missing icon is retried on every call.
			if (icon != null) icons.put(name, icon);
		}
		return icon;
	}

	public static void release() {
		icons.clear();
	}
}
