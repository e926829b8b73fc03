/*
 * Keeps one entry per file in the "locations" folder of the data directory, or of the working
 * directory when no data directory is known. load reads the folder again, getEntries hands out a
 * new list built from the entries, and add appends a record to the user's file in a background
 * task. The user's file gets its entry on first use if load did not already read it, and the entry
 * list is guarded by the instance's lock.
 */
package fendelor.locations;

import java.io.File;
import java.io.IOException;

import onyx.model.ModelRegistry;
import shared.onyx.app.Log;
import shared.onyx.app.StringList;
import shared.onyx.app.TaskScheduler;
import shared.onyx.location.LocationRecord;

import fendelor.apps.common.LocationDatabaseAccess;

/**
 * The user's own locations: the files in the data folder "locations" (new ones go to
 * "locations/Meine Orte.txt").
 */
public class LocationDatabase implements LocationDatabaseAccess {

	public static final String FOLDER = "locations";
	public static final String USER_FILE = "Meine Orte.txt";

	private static LocationDatabase instance;

	private final StringList<LocationDatabaseEntry> entries = new StringList<LocationDatabaseEntry>();
	private final File folder;

	LocationDatabase(File folder) {
		this.folder = folder;
	}

	public static synchronized LocationDatabase getInstance() {
		if (instance == null) {
			String data = ModelRegistry.getInstance().getDataDirectory();
			// With a null data directory the folder is ./locations.
			instance = new LocationDatabase(new File(data != null ? data : ".", FOLDER));
		}
		return instance;
	}

	public static synchronized void release() {
		instance = null;
	}

	/** Reads the files of the folder again. */
	public synchronized void load() throws IOException {
		entries.clear();
		File[] files = folder.listFiles();
		if (files != null) {
			for (File f : files) {
				// Subfolders are skipped; every plain file becomes an entry, whatever its
				// extension.
				if (f.isFile()) {
					LocationDatabaseEntry e = new LocationDatabaseEntry(f);
					// A file that fails to load ends the whole load with its IOException, keeping
					// only the entries added before it.
					e.load();
					entries.add(e);
				}
			}
		}
	}

	public synchronized StringList<LocationDatabaseEntry> getEntries() {
		// Returns a new list built from the entries, not the guarded list itself.
		return new StringList<LocationDatabaseEntry>(entries);
	}

	/** Saves the record in the user's file in the background, then runs done (may be null). */
	public void add(final LocationRecord record, final Runnable done) {
		TaskScheduler.execute(new Runnable() {
			public void run() {
				try {
					// userEntry holds the lock only while finding or creating the entry; the
					// entry's own add runs after the lock is released.
					userEntry().add(record);
					if (done != null) {
						done.run();
					}
				} catch (IOException e) {
					// On failure the error is logged and done is not run.
					Log.logErrorDetail("Ort speichern", e);
				}
			}
		});
	}

	private synchronized LocationDatabaseEntry userEntry() throws IOException {
		File file = new File(folder, USER_FILE);
		for (LocationDatabaseEntry e : entries) {
			// Matched by File equality, so a user file already read by load is reused rather than
			// loaded a second time.
			if (e.getFile().equals(file)) {
				return e;
			}
		}
		LocationDatabaseEntry e = new LocationDatabaseEntry(file);
		e.load();
		entries.add(e);
		return e;
	}
}
