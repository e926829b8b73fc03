/*
 * Keeps one location file's records in memory and serves name searches over them. load() rebuilds
 * the list from the file, skipping lines that fromLine turns into null; add() appends to the file,
 * then to memory; search() scans only memory. The three synchronize on the instance, so a search
 * never sees a half-rebuilt list.
 */
package fendelor.locations;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import shared.onyx.app.StringList;
import shared.onyx.location.LocationRecord;

import fendelor.search.SearchSource;

/**
 * One file of the location database ("name;lat;lon;category" lines, UTF-8), held in memory.
 */
public class LocationDatabaseEntry implements SearchSource {

	private final File file;
	private final StringList<LocationRecord> records = new StringList<LocationRecord>();

	public LocationDatabaseEntry(File file) {
		this.file = file;
	}

	public File getFile() {
		return file;
	}

	@Override
	public String getName() {
		String n = file.getName();
		int dot = n.lastIndexOf('.');
		// dot > 0 keeps a leading-dot name whole: ".places" stays ".places", while "home.txt"
		// gives "home".
		return dot > 0 ? n.substring(0, dot) : n;
	}

	public synchronized void load() throws IOException {
		records.clear();
		if (file.exists()) {
			for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
				LocationRecord r = LocationRecord.fromLine(line);
				if (r != null) {
					records.add(r);
				}
			}
		}
	}

	/** Adds the record and appends it to the file. */
	public synchronized void add(LocationRecord record) throws IOException {
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		// Append mode keeps the earlier lines; the record reaches memory only if the write and the
		// close both succeed.
		Writer out = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8);
		try {
			out.write(record.toLine() + "\n");
		} finally {
			out.close();
		}
		records.add(record);
	}

	@Override
	public synchronized StringList<LocationRecord> search(String text, int max) {
		StringList<LocationRecord> found = new StringList<LocationRecord>();
		String t = text.toLowerCase();
		for (LocationRecord r : records) {
			if (r.getName().toLowerCase().contains(t)) {
				found.add(r);
				// A max of 0 or less still returns the first match, because the check follows the
				// add.
				if (found.size() >= max) {
					break;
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
