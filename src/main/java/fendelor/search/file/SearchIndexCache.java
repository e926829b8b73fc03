/*
 * Reads a location file's lines, leaving out blank lines and lines starting with "#", and keeps
 * them by path together with the file's modification time. A later call returns the kept list
 * while that time is unchanged and reads the file again otherwise; release() empties the whole
 * cache.
 */
package fendelor.search.file;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

import shared.onyx.app.StringList;

/**
 * The lines of location files read for the search, by file (read again when a file changed).
 */
public class SearchIndexCache {
	private static final Hashtable<String, Object[]> cache = new Hashtable<String, Object[]>();

	@SuppressWarnings("unchecked")
	public static StringList<String> lines(File f) throws Exception {
		Object[] e = cache.get(f.getPath());
		// Each entry holds the modification time and the lines, and a different time means the
		// file changed.
		if (e != null && ((Long) e[0]) == f.lastModified()) {
			return (StringList<String>) e[1];
		}
		StringList<String> lines = new StringList<String>();
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(f), "UTF-8"));
		try {
			String line;
			while ((line = in.readLine()) != null) {
				if (line.trim().length() > 0 && !line.startsWith("#")) lines.add(line);
			}
		} finally {
			in.close();
		}
		cache.put(f.getPath(), new Object[] { f.lastModified(), lines });
		return lines;
	}

	public static void release() {
		cache.clear();
	}
}
