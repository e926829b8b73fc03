package app.map;

import java.io.File;
import java.util.Hashtable;

import shared.onyx.app.StringList;
import shared.onyx.geo.GeoPoint;
import shared.onyx.geo.overlay.Overlay;
import shared.onyx.geo.overlay.io.OverlayFiles;

import fendelor.apps.common.AppContext;
import fendelor.map.data.Atlas;
import fendelor.map.data.MapData;
import fendelor.map.data.MapLicense;
import fendelor.rating.Settings;

/**
 * The overlay layers laid over the map: which are on and in what order (setting "overlays", one
 * name a line: the folder of an overlay map, or a file or folder name in the overlays folder), and
 * whether overlays are shown at all (setting "overlays.visible").
 */
public class MapLayerRegistry {
	private static MapLayerRegistry instance;

	private String[] order;
	private final Hashtable<String, Overlay> loaded = new Hashtable<String, Overlay>();

	public static synchronized MapLayerRegistry getInstance() {
		if (instance == null) {
			instance = new MapLayerRegistry();
		}
		return instance;
	}

	public static synchronized void release() {
		instance = null;
	}

	private MapLayerRegistry() {
		String s = Settings.getInstance().get("overlays");
		order = s == null || s.length() == 0 ? new String[0] : s.split("\n");
	}

	public boolean isOverlaysVisible() {
		return !"false".equals(Settings.getInstance().get("overlays.visible"));
	}

	public void setOverlaysVisible(boolean visible) {
		Settings.getInstance().put("overlays.visible", String.valueOf(visible));
	}

	public synchronized String[] getLayerOrder() {
		return order.clone();
	}

	/**
	 * Stores the order of the layers (every entry but the overlay files, which stay on after them);
	 * true when the order changed.
	 */
	public synchronized boolean setLayerOrder(String[] names) {
		StringList<String> l = new StringList<String>(java.util.Arrays.asList(names));
		for (String o : order) {
			if (OverlayFiles.isSupported(o)) l.add(o);
		}
		return store(l.toArray(new String[l.size()]));
	}

	private boolean store(String[] names) {
		if (java.util.Arrays.equals(order, names)) {
			return false;
		}
		order = names.clone();
		StringBuilder sb = new StringBuilder();
		for (String n : order) {
			sb.append(sb.length() > 0 ? "\n" : "").append(n);
		}
		Settings.getInstance().put("overlays", sb.toString());
		return true;
	}

	public String[] getActiveOverlays() {
		return getLayerOrder();
	}

	/**
	 * Switches exactly these overlays (overlay files and map folders) on; those on already keep their
	 * place in the order, and so do the layers of the overlays folder.
	 */
	public synchronized void setActiveOverlays(String[] names) {
		StringList<String> l = new StringList<String>();
		for (String o : order) {
			if (!o.startsWith("/") && !OverlayFiles.isSupported(o)) l.add(o);
			for (String n : names) {
				if (n.equals(o)) l.add(o);
			}
		}
		for (String n : names) {
			if (!l.contains(n)) l.add(n);
		}
		store(l.toArray(new String[l.size()]));
	}

	/** The active overlays, loaded (an overlay that cannot be read is left out). */
	public synchronized StringList<Overlay> getOverlays() {
		StringList<Overlay> l = new StringList<Overlay>();
		for (String n : order) {
			Overlay o = loaded.get(n);
			if (o == null) {
				o = load(n);
				if (o != null) loaded.put(n, o);
			}
			if (o != null) l.add(o);
		}
		return l;
	}

	/** Adds the active overlays that contain the position to found. */
	public void findOverlaysAt(GeoPoint position, StringList found) {
		for (Overlay o : getOverlays()) {
			if (o.contains(position)) found.add(o);
		}
	}

	private static Overlay load(String name) {
		try {
			if (name.startsWith("/")) {
				for (MapData m : Atlas.loadCached(7)) {
					if (name.equals(m.getFileName()) && m.getLicense() != null) {
						double[] b = m.getLicense().getBounds();
						return new Overlay(m.getTitle(), name, new double[] { b[0], b[0], b[2], b[2] },
								new double[] { b[1], b[3], b[3], b[1] });
					}
				}
				return null;
			}
			String dir = AppContext.getInstance().getDataPath("overlays");
			File f = new File(dir, name);
			if (f.isDirectory()) {
				File[] files = f.listFiles();
				if (files != null) {
					for (File c : files) {
						if (OverlayFiles.isSupported(c.getName())) return OverlayFiles.load(c.getPath());
					}
				}
				return null;
			}
			return OverlayFiles.isSupported(name) && f.isFile() ? OverlayFiles.load(f.getPath()) : null;
		} catch (Exception e) {
			return null;
		}
	}
}
