package fendelor.mapindex.cache;

import java.io.File;
import java.util.Hashtable;

import shared.onyx.app.PropertyFile;

import fendelor.map.data.MapData;

/**
 * Manifests read for the map index, by file (read again when the file changed).
 */
public class IndexCache {
	private static final Hashtable<String, Object[]> cache = new Hashtable<String, Object[]>();

	public static PropertyFile get(String file) {
		long modified = new File(file).lastModified();
		Object[] e = cache.get(file);
		if (e != null && ((Long) e[0]) == modified) {
			return (PropertyFile) e[1];
		}
		PropertyFile pf = MapData.readManifest(file);
		if (pf != null) {
			cache.put(file, new Object[] { modified, pf });
		}
		return pf;
	}

	public static void release() {
		cache.clear();
	}
}
