/*
 * Builds a plain-text status report with one labelled fact per line, each ended by the given
 * separator. It reads the running NavBrowser, and when none is running it stops after the version
 * and a not-started line.
 */
package fendelor.apps.navBrowser;

import onyx.model.ModelRegistry;
import shared.onyx.track.Track;

/**
 * The app's state for the error report: version, data folder, tracks, recording and GPS.
 */
public class BrowserLog {

	public static String getText(String separator) {
		StringBuffer text = new StringBuffer();
		text.append("Version: ").append(ModelRegistry.getInstance().getVersion()).append(separator);
		NavBrowser app = NavBrowser.instance;
		if (app == null)
			return text.append("nicht gestartet").append(separator).toString();
		text.append("Updates: ").append(app.getUpdateCount()).append(separator);
		text.append("Daten: ").append(app.getDataPath("app")).append(separator);
		text.append("Track: ").append(name(app.getOpenedTrack())).append(separator);
		// Writes the numeric state, then a space and the recording track's file name; without a
		// track this gives, for example, "2 -".
		text.append("Aufzeichnung: ").append(app.getRecordingState()).append(' ').append(name(app.getRecordingTrack())).append(separator);
		text.append("GPS: ").append(app.isGpsActive() ? "aktiv" : "aus").append(separator);
		return text.toString();
	}

	private static String name(Track track) {
		return track == null ? "-" : track.getFileName();
	}
}
