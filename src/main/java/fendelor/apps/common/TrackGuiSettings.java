package fendelor.apps.common;

import shared.onyx.app.Log;

import fendelor.rating.Settings;

/**
 * Remembered state of the track manager: the track file chosen last.
 */
public class TrackGuiSettings {
	private static final String LAST_TRACK = "track gui last";

	/** null when none was chosen. */
	public String getLastTrack() {
		try {
			String path = Settings.getInstance().get(LAST_TRACK);
			return path != null && path.length() > 0 ? path : null;
		} catch (Exception e) {
			return null;
		}
	}

	public void setLastTrack(String path) {
		try {
			Settings.getInstance().set(LAST_TRACK, path);
		} catch (Exception e) {
			Log.logErrorDetail(LAST_TRACK, e);
		}
	}
}
