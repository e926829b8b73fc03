package app.map;

import java.util.Hashtable;

import javax.microedition.ui.ah;

import fendelor.rating.IconLoader;

/**
 * Icons the map layers draw, loaded once by name.
 */
public class MapIconCache {
	private static final Hashtable<String, ah> icons = new Hashtable<String, ah>();

	public static ah get(String name) {
		ah icon = icons.get(name);
		if (icon == null) {
			icon = IconLoader.load(name);
			if (icon != null) icons.put(name, icon);
		}
		return icon;
	}

	public static void release() {
		icons.clear();
	}
}
