/*
 * Keeps the two configurable sounds as SoundEntry objects, which are filled from the settings the
 * first time getEntries or save runs. save writes every entry back, so changes made directly on
 * the returned entries are stored by calling save.
 */
package fendelor.sound;

import shared.onyx.app.Log;
import shared.onyx.lang.StringTable;
import shared.onyx.sound.SoundEntry;

import fendelor.rating.Settings;

/**
 * The app's configurable sounds. Each is stored in the setting "sound.<id>" as
 * "enabled|alternative|path".
 */
public class SoundSettings {
	public static final SoundSettings current = new SoundSettings();

	private final SoundEntry[] entries = {
			new SoundEntry("fixGained", StringTable.soundFixGained, ""),
			new SoundEntry("fixLost", StringTable.soundFixLost, "") };
	private boolean loaded;

	public synchronized SoundEntry[] getEntries() {
		load();
		return entries;
	}

	/** The sound with that id, or null. */
	public SoundEntry get(String id) {
		for (SoundEntry e : getEntries())
			if (e.id.equals(id))
				return e;
		return null;
	}

	/**
	 * Runs once per instance, and the flag is set before reading, so an entry that fails to load
	 * is not retried.
	 */
	private void load() {
		if (loaded)
			return;
		loaded = true;
		for (SoundEntry e : entries) {
			try {
				String v = Settings.getInstance().getString("sound." + e.id);
				if (v == null)
					continue;
				// The limit of 3 keeps any '|' inside the path, and a value with fewer fields
				// leaves the entry's defaults.
				String[] f = v.split("\\|", 3);
				if (f.length == 3) {
					e.enabled = "1".equals(f[0]);
					e.useAlternative = "1".equals(f[1]);
					e.path = f[2];
				}
			} catch (Exception ex) {
				Log.logError("SoundSettings.load " + ex);
			}
		}
	}

	public synchronized void save() {
		load();
		for (SoundEntry e : entries) {
			try {
				Settings.getInstance().setString("sound." + e.id,
						(e.enabled ? "1|" : "0|") + (e.useAlternative ? "1|" : "0|") + (e.path == null ? "" : e.path));
			} catch (Exception ex) {
				Log.logError("SoundSettings.save " + ex);
			}
		}
	}
}
