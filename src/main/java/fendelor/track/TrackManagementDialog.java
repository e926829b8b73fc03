/*
 * Abstract controller for track management that turns each request into a pending action code and
 * then runs it through handleCommand as if OK had been chosen. Edit and select open a
 * TrackListView over the tracks directory, and export writes to a timestamped .trk file. Rename,
 * import, refresh and delete call abstract hooks or open other dialogs, and an ActionInterceptor
 * can take over any action first. Static helpers open a TrackPropertiesDialog that loads the
 * accepted track and remembers its path. registerFilters registers the recording settings once,
 * including a listener that moves the tracks folder when its storage location changes.
 */
package fendelor.track;

import javax.microedition.ui.Command;
import javax.microedition.ui.Displayable;

import shared.onyx.data.TrackFile;
import shared.onyx.track.TrackUtil;
import shared.onyx.geo.AltitudeSample;
import shared.onyx.data.FileUtils;
import shared.onyx.lang.StringTable;
import shared.onyx.track.StartPoint;
import shared.onyx.track.TrackInfo;
import shared.onyx.app.BackgroundTask;
import shared.onyx.app.ChoiceList;
import shared.onyx.util.CommandFactory;
import shared.onyx.util.IntRange;
import shared.onyx.app.Log;
import shared.onyx.app.PropertyDescriptor;
import shared.onyx.util.SettingListener;
import shared.onyx.app.TaskScheduler;

import fendelor.apps.common.ActionInterceptor;
import fendelor.apps.common.AppContext;
import shared.onyx.app.AppHost;
import fendelor.apps.common.AppProperty;
import fendelor.apps.common.MainView;
import fendelor.dialogs.App;
import fendelor.dialogs.Dialogs;
import fendelor.dialogs.PropertiesMenu;
import fendelor.map.data.MapData;
import fendelor.rating.Settings;

/**
 * Dialog zum Laden, Löschen, etc. von Aufnahmen. 
 */
public abstract class TrackManagementDialog {
	
	/** Commands für Dialog */
	private static final Command
		backCommand = App.backCommand,
		okCommand = new Command(StringTable.ok, 4, 2),
		trackCommand = CommandFactory.instance.createSelectCommand();
    
	private static int instanceCount = 0;

	/** Flag, ob die Einstellungen registriert wurden. */
	private static boolean filtersRegistered = false;

	/** Aktions-Codes für die Rückgabe */
	private int
		actionOpen = 1,
		actionNew = 2,
		actionEdit = 3,
		actionRename = 4,
		actionSelect = 5,
		actionRefresh = 6,
		actionImport = 7,
		actionExport = 8,
		actionDelete = 9;
	
	/**
	 * Consulted with each action code before the built-in handling; a true result ends handling.
	 */
	private ActionInterceptor interceptor;
	
	/** Flag, ob die Aufnahmen geladen sind. */
	private boolean loaded;
	
	/** Flag, ob die Liste neu geladen werden muss. */
	private boolean reloadRequested;

	/** Flag um Ergebnis zurückzuhalten */
	private boolean suppressed = false;

	/** Aktion für Dialog-Ergebnis */
	private int pendingAction = -1;
	
	/**
	 * Refers to this instance so the anonymous TrackListView, where this means the list, can
	 * forward commands back here.
	 */
	private final TrackManagementDialog dialog;


	public TrackManagementDialog (ActionInterceptor interceptor, AppHost host) {
		this.interceptor = interceptor;
		this.dialog = this;
	}
	
	
	/**
	 * Kehrt zur Hauptansicht zurück.
	 */
	public void refresh () {
		// Only switches back to the main view; nothing is reloaded here.
		App.showMain();
	}
	
	/**
	 * Clears the registration flag, so that registerFilters runs again.
	 */
	public static void clearFilterRegistration() {
		filtersRegistered = false;
	}
	
	
	/**
	 * Öffentliche Einsprungsmethode für Bearbeiten von Aufnahmen.
	 */
	public void requestEdit () {
		// Edit and select set reloadRequested and clear suppressed before issuing the action;
		// export only clears suppressed.
		reloadRequested = true;
		suppressed = false;
		if (!loaded)
			loadTracks();
		// The code is stored before handleCommand, which consumes it through takePendingAction.
		pendingAction = actionEdit;
		handleCommand(okCommand, this);
	}


	public void requestSelect () {
		reloadRequested = true;
		suppressed = false;
		if (!loaded)
			loadTracks();
		pendingAction = actionSelect;
		handleCommand(okCommand, this);
	}


	public void requestExport () {
		suppressed = false;
		if (!loaded)
			loadTracks();
		pendingAction = actionExport;
		handleCommand(okCommand, this);
	}

	
	/**
	 * Returns the pending code once and resets it to -1. A repeated OK without a new request then
	 * matches none of the codes 1 to 9 and runs nothing.
	 */
	public int takePendingAction () {
		int ret = -1;
		if (pendingAction >= 0) {
			ret = pendingAction;
			pendingAction = -1;
		}
		return ret;
	}


	/**
	 * Only the OK and back commands are handled; anything else, including commands forwarded from
	 * the track list, is ignored.
	 */
	public void handleCommand (Command c, Object context) {
		if (c == okCommand) {
			
			// Quasi-Modal
			if (suppressed)
				return;
			
			// Taken only after the suppressed check, so while suppressed the pending code survives
			// until a later OK.
			int action = takePendingAction();
			// intercept action from enclosing app
			if ((interceptor != null) && interceptor.intercept(action))
				return;

			if (action == actionExport) {
				try {
					// Example: with timestamp T from TrackUtil, the export target is T.trk inside
					// the tracks directory.
					exportTrack(FileUtils.resolve(GpsRecorder.getTracksDir(), TrackUtil.timestampForFileName()+".trk"));
				} catch (Exception e) {
					Log.reportError(StringTable.exportTrackError, e);
				}
			} else if (action == actionEdit || action == actionSelect) {
				String tracksDir;
				try {
					// A failing tracks directory logs a hint and opens no list.
					tracksDir = GpsRecorder.getTracksDir();
				} catch(Exception ex) {
					Log.logHint("#getTracksDir failed! "+ex);
					return;
				}

				// The list gets the action code, so edit and select share one view. Its track
				// command calls openSelected, and every other command comes back here, where back
				// returns to the main view.
				new TrackListView(tracksDir, new Command[] { trackCommand }, action) {
					@Override
					public void commandAction (Command cmd, Displayable screen) {
						if (cmd == trackCommand) {
							openSelected();
						} else {
							dialog.handleCommand(cmd, screen);
						}
					}
				}.show();
				
			} else if (action == actionRename) {
				renameTrack();
				// Rename and delete both return to the main view afterwards.
				refresh();
			} else if (action == actionRefresh) {
				// Reopens the properties dialog with this instance as parent, so cancel and accept
				// end in refresh.
				openTrackManager(this, null);
			} else if (action == actionImport) {
				// The menu is created together with the task, its items are refreshed in the
				// background, and it opens only if run ended without an error.
				TaskScheduler.runInBackground(new BackgroundTask() {
					PropertiesMenu menu = new PropertiesMenu();

					@Override
					public void run() {
						menu.refreshItems();
					}

					@Override
					public void onFinished() {
						if (error == null) {
							menu.open(2, false, StringTable.importTracks);
						} else {
							Log.reportError(StringTable.importTracksError, error);
						}
					}});
			} else if (action == actionDelete) {
				// Löschen
				deleteTrack((String)null);
				refresh();
			}
		} else if (c == backCommand)
			refresh();
	}


	public void loadTracks () {}


	public void onShow () {}
	
	
	/**
	 * Öffnet Dialog zum Laden von Aufnahmen.
	 */
	public static void openDefault () {
		// Without a parent or callback, closing returns to the screen shown before.
		openTrackManager((TrackManagementDialog)null, (Runnable)null);
	}
	
	
	/**
	 * Öffnet Dialog zum Laden von Aufnahmen.
	 * @param callback Callback
	 */
	public static void openTrackManager (final TrackManagementDialog parent, final Runnable callback) {
		// The new, empty TrackInfo starts at the main view's current position.
		AltitudeSample alt = AppContext.getInstance().getMainView().getPosition();
		// The current screen is captured before the dialog shows, as the target when there is no
		// parent.
		final Displayable returnTo = App.getDisplay().getCurrent();
		showTrackDialog(StringTable.trackManagerTitle, new TrackInfo("", 0, new StartPoint(alt)), parent, callback, returnTo);
	}
	
	
	/**
	 * Öffnet Dialog zum Anzeigen der Eigenschaften einer Aufnahme.
	 * @param callback Callback
	 * @param track Aufnahme
	 */
	public static void openTrackManagerFor (final TrackManagementDialog parent, final Runnable callback, TrackInfo track) {
		final Displayable returnTo = App.getDisplay().getCurrent();
		// The title depends on whether the track is active.
		showTrackDialog(track.isActive() ? StringTable.activeTrackProperties : StringTable.trackProperties, track, parent, callback, returnTo);
	}


	private static void showTrackDialog (String title, TrackInfo nextTrack, final TrackManagementDialog parent, final Runnable callback, final Displayable returnTo) {
		new TrackPropertiesDialog(title, nextTrack) {
			@Override
			public void commandAction(Command c, Displayable d) {
				// Cancel returns to the parent's main view or to returnTo; accept does the same
				// and then loads the track.
				if (c == cancelCommand) {
					if (parent != null) {
						parent.refresh();
					} else
						App.getDisplay().setCurrent(returnTo);
				} else if (c == acceptCommand) {
					TrackInfo t = getTrack();
					// Without a selected track, accept only logs a hint and keeps the dialog open.
					if (t == null) {
						Log.logHint(StringTable.noTrackSelected);
						return;
					}
					if (parent != null)
						parent.refresh();
					else
						App.getDisplay().setCurrent(returnTo);
					// The caller's callback is handed to the track loader with the accepted track.
					AppContext.getInstance().getTrackLoader().load(t, callback);
					MainView host = AppContext.getInstance().getMainView();
					// The last track path is stored only when a main view exists and is not
					// locked.
					if (host != null && !host.isLocked())
						host.setProperty(AppProperty.LAST_TRACK, t.getSource().getPath());
				} else
					super.commandAction(c, d);
			}
		}.show();
	}
	
	
	/**
	 * Registriert die Einstellungen für Aufnahmen.
	 */
	public static void registerFilters () {
		// The static flag makes repeated calls no-ops until clearFilterRegistration resets it. It
		// is set only after every registration succeeded, so after a failure the next call
		// registers all of them again.
		if (filtersRegistered)
			return;
		
		try {
		    SettingListener updater;
		    
		    // The record interval and the auto track length share the range 10 to 100000.
		    final IntRange timeLimit = new IntRange(10, 100000, false);
		    Settings.getInstance().register("use filter", "false", new PropertyDescriptor(2, 2, 10, StringTable.useFilter, StringTable.useFilterHelp));
		    Settings.getInstance().register("new track at start", "false", new PropertyDescriptor(2, 2, 2, StringTable.newTrackAtStart, StringTable.newTrackAtStartHelp));
		    Settings.getInstance().register("record intervall meters", "20", new PropertyDescriptor(2, 3, 2, StringTable.recordInterval, StringTable.recordIntervalHelp, timeLimit));
		    Settings.getInstance().register("auto track length", "50", new PropertyDescriptor(2, 3, 10, StringTable.autoTrackLength, StringTable.autoTrackLengthHelp, timeLimit));
		    Settings.getInstance().register("track color", "#CC0000", new PropertyDescriptor(2, 5, 2, StringTable.trackColor, StringTable.trackColorHelp));
		    Settings.getInstance().register("auto track mode", "1", new PropertyDescriptor(2, 3, 42, StringTable.autoTrackMode, StringTable.autoTrackModeHelp, new ChoiceList(StringTable.autoTrackModeOptions)));
		    // verschiebt die Aufnahmen, wenn der Speicherort geändert wird
		    updater = new SettingListener() { @Override public void onChanged (String value) {
		        // Example: 1 moves from getDirectory to getExternalDirectory, 0 moves back, and
		        // any other number makes both paths the internal directory.
		        int useExternal = Settings.getInstance().getInt(value);
		        final String oldValue = (useExternal == 0) ? AppContext.getInstance().getExternalDirectory("tracks") : AppContext.getInstance().getDirectory("tracks");
		        final String newValue = (useExternal == 1) ? AppContext.getInstance().getExternalDirectory("tracks") : AppContext.getInstance().getDirectory("tracks");
		        
		        TaskScheduler.runInBackground(new BackgroundTask() {
              @Override
              public void run() {
                  // The move runs in the background; onFinished then shows the new location or
                  // reports the error.
                  FileUtils.move(oldValue, newValue, null, null);
              }
              @Override
              public void onFinished() {
                  if (error == null) {
                      Dialogs.showMessage(StringTable.tracksMoved, ""+newValue);
                  } else {
                      Log.reportError(StringTable.moveTracksError, error);
                  }
              }
		        });
		    }};
		    Settings.getInstance().register("use ape dir", "0", new PropertyDescriptor(2, 3, 10, StringTable.tracksDirectory, StringTable.tracksDirectoryHelp, new ChoiceList(StringTable.tracksDirectoryOptions), updater));
		    filtersRegistered = true;
		} catch (Exception e) {
			// A failure is logged as a hint and leaves filtersRegistered false.
			Log.logHint(StringTable.registerSettingsError + e);
		}
	}
		

	@Override
	public String toString () {
		return "TrackManagementDialog("+super.toString()+")";
	}

	
	/**
	 * Called by the rename action, which then returns to the main view.
	 */
	public abstract void renameTrack();

	
	/**
	 * Wird zum Löschen aufgerufen.
	 * @param name Name
	 */
	public abstract void deleteTrack(String name);


	/**
	 * Wird zum Exportieren einer Aufnahme aufgerufen.
	 * @param track Aufnahme
	 */
	public abstract void exportTrack (TrackFile track) throws Exception ;
	
	
	public abstract boolean isMapCurrent(MapData mapData, AltitudeSample alt);
	
	
	public abstract MapData getMapData();
	
}
