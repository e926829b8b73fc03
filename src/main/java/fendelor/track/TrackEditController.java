/*
 * Reads the options file once in the constructor into fields that the setters change only in
 * memory; nothing reaches disk until save. save first moves the track to the chosen file, if one
 * was set and differs, then writes all three options beside wherever the track now is. close ties
 * save to the return to the screen that opened the editor.
 */
package fendelor.track;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import javax.microedition.ui.Displayable;

import shared.onyx.app.Log;
import shared.onyx.data.FileUtils;
import shared.onyx.data.TrackFile;
import shared.onyx.lang.StringTable;
import shared.onyx.platform.DistanceUnit;

import fendelor.dialogs.App;

/**
 * Edits a track file for EditTrackView: its name (the file) and its navigation options, kept
 * beside it in &lt;name&gt;.nav (routing with a distance unit, warnings, send).
 */
public class TrackEditController {
	private String path;
	private TrackFile target;
	private DistanceUnit routingUnit;
	private boolean warnings = true;
	private boolean send;
	private final Displayable returnTo;

	public TrackEditController(String path, Displayable returnTo) {
		this.path = path;
		this.returnTo = returnTo;
		Properties options = new Properties();
		try {
			if (FileUtils.fileExists(optionsPath(path))) {
				FileInputStream in = new FileInputStream(FileUtils.toFile(optionsPath(path)));
				try {
					options.load(in);
				} finally {
					in.close();
				}
			}
		} catch (IOException e) {
			Log.logErrorDetail("track options", e);
		}
		// An empty or unknown unit name matches nothing and leaves routing off (null).
		String unit = options.getProperty("routing", "");
		for (int i = 0; i < DistanceUnit.ALL.length; i++)
			if (DistanceUnit.ALL[i].getName().equals(unit))
				routingUnit = DistanceUnit.ALL[i];
		// Missing keys give warnings on and send off.
		warnings = !"false".equals(options.getProperty("warnings"));
		send = "true".equals(options.getProperty("send"));
	}

	static String optionsPath(String trackPath) {
		return FileUtils.stripExtension(trackPath) + ".nav";
	}

	/** Renames the file to the new name (not over another track) and writes the options. */
	public boolean save() {
		try {
			if (target != null && !target.getPath().equals(path)) {
				// Refuses to overwrite an existing file; the track keeps its name and no options
				// are written.
				if (target.exists())
					return false;
				String oldOptions = optionsPath(path);
				FileUtils.rename(path, target.getPath());
				// The old options file is deleted rather than moved, since the full set is written
				// next to the new path below.
				FileUtils.deleteIfExists(oldOptions);
				path = target.getPath();
			}
			Properties options = new Properties();
			options.setProperty("routing", routingUnit != null ? routingUnit.getName() : "");
			options.setProperty("warnings", String.valueOf(warnings));
			options.setProperty("send", String.valueOf(send));
			FileOutputStream out = new FileOutputStream(FileUtils.toFile(optionsPath(path)));
			try {
				options.store(out, null);
			} finally {
				out.close();
			}
			return true;
		} catch (Exception e) {
			Log.logErrorDetail("save track " + path, e);
			return false;
		}
	}

	/** Saves first when asked to; a failed save keeps the editor open. */
	public void close(boolean save) {
		if (save && !save()) {
			Log.logHint(StringTable.applyTrackFailed);
			return;
		}
		// A track list that opened the editor is reloaded so a renamed track shows under its new
		// name.
		if (returnTo instanceof TrackListView)
			((TrackListView) returnTo).reload();
		App.getInstance().show(returnTo);
	}

	public DistanceUnit getRoutingUnit() {
		return routingUnit;
	}

	/** null switches routing off. */
	public void setRoutingUnit(DistanceUnit unit) {
		routingUnit = unit;
	}

	public boolean isWarningsEnabled() {
		return warnings;
	}

	public void setWarningsEnabled(boolean on) {
		warnings = on;
	}

	public boolean isSendEnabled() {
		return send;
	}

	public void setSendEnabled(boolean on) {
		send = on;
	}

	public void setFile(TrackFile file) {
		target = file;
	}
}
