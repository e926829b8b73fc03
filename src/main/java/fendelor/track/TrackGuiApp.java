/*
 * Opens a track list on the tracks folder whose commands dispatch to the abstract hooks the app
 * implements, and answers the management dialog's callbacks (rename, delete, export, map checks)
 * using the last chosen track path stored in the settings and the tracks the nav browser holds.
 * Open, follow and show-on-map all store the chosen path as the last track, which reopen and
 * renameTrack read later.
 */
package fendelor.track;

import javax.microedition.ui.Command;
import javax.microedition.ui.Displayable;

import onyx.host.HostRegistry;

import shared.onyx.app.Log;
import shared.onyx.data.FileUtils;
import shared.onyx.data.TrackFile;
import shared.onyx.geo.AltitudeSample;
import shared.onyx.geo.GeoPoint;
import shared.onyx.lang.StringTable;
import shared.onyx.track.StartPoint;
import shared.onyx.track.Track;
import shared.onyx.track.TrackContext;
import shared.onyx.track.TrackInfo;

import fendelor.apps.common.TrackGuiSettings;
import fendelor.apps.navBrowser.NavBrowser;
import fendelor.dialogs.App;
import fendelor.dialogs.InputDialog;
import fendelor.map.data.MapData;
import fendelor.map.source.MapDescriptor;

/**
 * The track manager of the app: the track list with open, follow (route tracking), show start on
 * the map, edit, export of the opened track and close, and the properties of the opened track. The
 * app supplies the actions.
 */
public abstract class TrackGuiApp extends TrackManagementDialog {
	private static final Command openCommand = new Command(StringTable.openLabel, 4, 1);
	private static final Command followCommand = new Command(StringTable.routeTracking, 8, 2);
	private static final Command locateCommand = new Command(StringTable.showOnMap, 8, 3);
	private static final Command closeCommand = new Command(StringTable.closeTrack, 8, 4);
	private static final Command editCommand = new Command(StringTable.editTrackTitle, 8, 5);
	private static final Command exportCommand = new Command(StringTable.exportTrack, 8, 6);

	private final TrackGuiSettings settings;
	private final NavBrowser app;

	public TrackGuiApp(TrackGuiSettings settings, NavBrowser app) {
		super(null, HostRegistry.getInstance().getHost());
		this.settings = settings;
		this.app = app;
	}

	/** Follow the track of the file (null: the opened track). */
	public abstract void onTrackSelected(String file);

	public abstract void onOpenTrack(Track track) throws Exception;

	public abstract void onCloseTrack();

	public abstract boolean openLocation(MapDescriptor map, GeoPoint destination);

	public abstract MapDescriptor getCurrentMap();

	/** Registers the track recording settings. */
	public static void registerProperties() {
		registerFilters();
	}

	public static void release() {
		clearFilterRegistration();
	}

	public void open() throws Exception {
		// Action 1 is not the edit action, but the overridden commandAction below handles every
		// command itself.
		new TrackListView(GpsRecorder.getTracksDir(), new Command[] {openCommand, followCommand, locateCommand, editCommand, exportCommand, closeCommand}, 1) {
			@Override
			public void commandAction(Command command, Displayable screen) {
				String path = getSelectedPath();
				try {
					// Close and export are checked before the null path test, so they work with no
					// track selected in the list.
					if (command == closeCommand) {
						App.showMain();
						onCloseTrack();
					} else if (command == exportCommand) {
						App.showMain();
						requestExport();
					} else if (command == App.backCommand || path == null) {
						App.showMain();
					} else if (command == editCommand) {
						// The controller returns to this list, which is reloaded when the editor
						// closes.
						App.getInstance().show(new EditTrackView(FileUtils.getBaseName(path), new TrackEditController(path, this)));
					} else {
						settings.setLastTrack(path);
						// The main screen comes back before the track actions run, so a screen
						// they show stays on top.
						App.showMain();
						if (command == followCommand) {
							onTrackSelected(path);
						} else {
							// Loaded in this thread, for both showing on the map and opening.
							Track track = load(path);
							// Shows the map at the track's first point.
							if (command == locateCommand)
								openLocation(getCurrentMap(), track.getPoint(0));
							else
								onOpenTrack(track);
						}
					}
				} catch (Exception e) {
					// Any failure of these actions, including a load error, is reported as a track
					// load error.
					Log.reportError(StringTable.trackLoadError, e);
				}
			}
		}.show();
	}

	/** Properties of the opened track. */
	public void openDetails() {
		Track track = app.getOpenedTrack();
		// A track that has no file name has no details to show.
		if (track == null || track.getFileName() == null) {
			Log.logHint(StringTable.noTrackSelected);
			return;
		}
		// An empty track gets a start point without a position.
		openTrackManagerFor(this, null, new TrackInfo(new TrackFile(track.getFileName()), track.getSize(),
				new StartPoint(track.getSize() > 0 ? track.getPoint(0) : null), true));
	}

	/** Opens the track chosen last again, else the track list. */
	public void reopen() throws Exception {
		String path = settings.getLastTrack();
		// A stored path whose file is gone falls back to the list.
		if (path != null && FileUtils.fileExists(path))
			onOpenTrack(load(path));
		else
			open();
	}

	private static Track load(String path) throws Exception {
		return Track.load(TrackContext.getInstance().createDefault(), path);
	}

	/** Asks for a new name of the track chosen last, after the main view is back. */
	@Override
	public void renameTrack() {
		final String path = settings.getLastTrack();
		if (path == null)
			return;
		App.runLater(new Runnable() {
			public void run() {
				new InputDialog(StringTable.rename, StringTable.trackName, FileUtils.getBaseName(path)) {
					@Override
					public void commandAction(Command c, Displayable d) {
						if (c == submitCommand && getInput().trim().length() > 0) {
							try {
								// Trimmed, slashes become underscores and .trk is added; e.g. "a/b
								// " becomes "a_b.trk".
								String name = getInput().trim().replace('/', '_') + ".trk";
								FileUtils.rename(path, name);
								// The last-track setting follows the file to its new name in the
								// same folder.
								settings.setLastTrack(FileUtils.join(FileUtils.getParent(path), name));
							} catch (Exception e) {
								Log.reportError(StringTable.trackFileError, e);
							}
						}
						// Any command, submit or not, ends the dialog.
						returnToPrevious();
					}
				}.open();
			}
		});
	}

	/** Deletes the named track of the tracks folder, or (null) the track chosen last. */
	@Override
	public void deleteTrack(String name) {
		try {
			String path = name != null ? FileUtils.join(GpsRecorder.getTracksDir(), name + ".trk") : settings.getLastTrack();
			if (path != null) {
				FileUtils.deleteIfExists(path);
				// Its .nav options file goes with it.
				FileUtils.deleteIfExists(TrackEditController.optionsPath(path));
			}
		} catch (Exception e) {
			Log.reportError(StringTable.trackFileError, e);
		}
	}

	/** Writes the opened (else the recording) track to file. */
	@Override
	public void exportTrack(TrackFile file) throws Exception {
		Track track = app.getOpenedTrack() != null ? app.getOpenedTrack() : app.getRecordingTrack();
		if (track == null || track.getFileName() == null)
			throw new Exception(StringTable.noTrackSelected);
		// Saved first so the copy has the latest points.
		track.save();
		FileUtils.copy(track.getFileName(), file.getPath());
	}

	@Override
	public boolean isMapCurrent(MapData mapData, AltitudeSample alt) {
		// Identity comparison: only the map instance now shown counts, and a null sample skips the
		// coverage check.
		return mapData != null && mapData == getCurrentMap() && (alt == null || mapData.covers(alt));
	}

	@Override
	public MapData getMapData() {
		return getCurrentMap();
	}
}
