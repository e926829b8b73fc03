package fendelor.mapindex;

import java.io.File;
import java.util.Hashtable;

import shared.onyx.app.PropertyDescriptor;
import shared.onyx.app.PropertyFile;
import shared.onyx.index.MapIndexEntry;
import shared.onyx.lang.StringTable;

import fendelor.map.data.Atlas;
import fendelor.mapindex.cache.IndexCache;
import fendelor.rating.Settings;

/**
 * The index of the maps on storage: every atlas whose atlas.mf has an indexKey gets an entry
 * (its map, the date of the manifest) and its startupMessage. Sources are the maps folder and
 * added map folders (a bundled map). Startup messages are shown only with the setting
 * "map startup info".
 */
public class MapIndex {
	public static final String SHOW_INFO = "map startup info";

	private static MapIndex instance;

	private final Hashtable<String, String> sources = new Hashtable<String, String>();
	private final Hashtable<String, MapIndexEntry> entries = new Hashtable<String, MapIndexEntry>();
	private final Hashtable<String, MapInfo> infos = new Hashtable<String, MapInfo>();

	public static synchronized MapIndex getInstance() {
		if (instance == null) {
			instance = new MapIndex();
		}
		return instance;
	}

	public static synchronized void release() {
		instance = null;
	}

	public static void registerProperties() {
		Settings.getInstance().register(SHOW_INFO, "true", new PropertyDescriptor(16, 2, 2, StringTable.mapStartupInfo, StringTable.mapStartupInfoHelp));
	}

	/** Adds a folder of maps (each subfolder with an atlas.mf, or an atlas folder itself). */
	public synchronized void addSource(String path, String name) {
		if (path != null) {
			sources.put(path, name != null ? name : path);
			scan(path);
		}
	}

	/** Reads the index from the maps folder and the added sources. */
	public synchronized void load() {
		entries.clear();
		infos.clear();
		scan(Atlas.getMapsRoot());
		for (String path : sources.keySet()) {
			scan(path);
		}
	}

	private void scan(String path) {
		File dir = new File(path);
		if (new File(dir, "atlas.mf").isFile()) {
			add(new File(dir, "atlas.mf"));
			return;
		}
		File[] subs = dir.listFiles();
		if (subs == null) {
			return;
		}
		for (File sub : subs) {
			File mf = new File(sub, "atlas.mf");
			if (mf.isFile()) {
				add(mf);
			}
		}
	}

	private void add(File mf) {
		PropertyFile pf = IndexCache.get(mf.getPath());
		String key = pf != null ? pf.getString("indexKey") : null;
		if (key == null || key.trim().length() == 0) {
			return;
		}
		String mapKey = mf.getParentFile().getName();
		entries.put(key.trim(), new MapIndexEntry(key.trim(), mapKey, mf.lastModified()));
		String msg = pf.getString("startupMessage");
		if (msg != null && msg.length() > 0) {
			infos.put(mapKey, new MapInfo(msg));
		}
	}

	public synchronized MapIndexEntry findEntry(String key) {
		return key == null ? null : entries.get(key);
	}

	/** The map's info, or null (also while startup messages are switched off). */
	public synchronized MapInfo getInfo(String mapKey) {
		if ("false".equals(Settings.getInstance().get(SHOW_INFO))) {
			return null;
		}
		return mapKey == null ? null : infos.get(mapKey);
	}
}
