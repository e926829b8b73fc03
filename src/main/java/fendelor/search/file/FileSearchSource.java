/*
 * Searches a location file, or every file directly inside a folder, for names containing the given
 * text in any case, and turns matching lines into location records. Lines come from
 * SearchIndexCache, so repeated searches reuse lines already read until a file's modification time
 * changes. Matches are collected in file order, and the search stops as soon as max records are
 * found.
 */
package fendelor.search.file;

import java.io.File;

import shared.onyx.app.StringList;
import shared.onyx.geo.AltitudeSample;
import shared.onyx.location.LocationRecord;
import shared.onyx.location.categories.LocationCategories;

import fendelor.search.SearchSource;

/**
 * A location database in a file ("name;latitude;longitude" lines, UTF-8) or a folder of such
 * files.
 */
public class FileSearchSource implements SearchSource {
	private final File file;

	public FileSearchSource(String path) {
		this.file = new File(path.startsWith("file://") ? path.substring(7) : path);
	}

	@Override
	public String getName() {
		String n = file.getName();
		int dot = n.lastIndexOf('.');
		// dot > 0 keeps a name such as ".places" whole, while "alps.txt" gives "alps".
		return dot > 0 ? n.substring(0, dot) : n;
	}

	@Override
	public StringList<LocationRecord> search(String text, int max) throws Exception {
		StringList<LocationRecord> found = new StringList<LocationRecord>();
		File[] files = file.isDirectory() ? file.listFiles() : new File[] { file };
		if (files == null) {
			return found;
		}
		String t = text.toLowerCase();
		for (File f : files) {
			if (!f.isFile() || f.getName().endsWith(".mf")) {
				continue;
			}
			for (String line : SearchIndexCache.lines(f)) {
				String[] p = line.split(";");
				// Lines with fewer than three fields are skipped, and the name test runs on the
				// untrimmed first field.
				if (p.length < 3 || !p[0].toLowerCase().contains(t)) {
					continue;
				}
				try {
					AltitudeSample at = new AltitudeSample(Double.parseDouble(p[1].trim()), Double.parseDouble(p[2].trim()), 0);
					found.add(new LocationRecord(p[0].trim(), LocationCategories.getInstance().defaultCategory.getId(), at));
				} catch (NumberFormatException e) {
					continue;
				}
				if (found.size() >= max) {
					return found;
				}
			}
		}
		return found;
	}

	@Override
	public String toString() {
		return getName();
	}
}
