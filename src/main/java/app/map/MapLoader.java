package app.map;

import shared.onyx.app.SchedulerPriorities;
import shared.onyx.app.TaskQueue;

import fendelor.apps.navBrowser.NavBrowser;
import fendelor.dialogs.App;
import fendelor.map.data.MapData;
import fendelor.map.source.MapDescriptor;

/**
 * The app's map list: loads the installed maps, lets the user open, manage and update them, and
 * tells the app what happened through its callbacks. After the user opened a map it is finished.
 */
public abstract class MapLoader extends MapBrowser {
	/** Set when the last map could not be restored; the next load then rescans everything. */
	public static boolean loadFailed;

	/** True when the last load was cancelled by the user. */
	public boolean cancelled;

	private boolean interactive;
	/** Set while a map the user chose is opened; opened once it is open. */
	private boolean userOpen, opened;

	public MapLoader(NavBrowser app, boolean showEdit, boolean interactive) {
		super(onyx.model.ModelRegistry.getHost(), showEdit, interactive);
		this.interactive = interactive;
		for (javax.microedition.ui.Command c : MapCommands.MAP_COMMANDS) {
			addCommand(c);
		}
		addCommand(MapCommands.toggle);
	}

	public abstract void openMap(MapDescriptor map) throws Exception;

	@Override
	public abstract MapDescriptor getCurrentMap();

	public abstract void onMapsChanged();

	public abstract void onMapUpdated(MapDescriptor map);

	public abstract void onMapRemoved(MapDescriptor map);

	/** The user is done with the list. */
	public abstract void onFinished();

	/**
	 * Loads the maps (mode 2: full rescan, also after a failed restore); the list icons are updated
	 * once the queued tasks run.
	 */
	public void load(int mode, TaskQueue tasks) {
		if (loadFailed) {
			mode = 2;
			loadFailed = false;
		}
		loadMaps(mode, null);
		cancelled = App.isCancelled();
		if (tasks != null) {
			tasks.post(new Runnable() {
				@Override
				public void run() {
					refreshItems();
				}
			}, SchedulerPriorities.CALLBACK);
		}
	}

	/** "Show map" (also the back key) leaves the list for the map. */
	@Override
	public void commandAction(javax.microedition.ui.Command command, javax.microedition.ui.Displayable screen) {
		if (command == MapCommands.showMaps) {
			onFinished();
		} else {
			super.commandAction(command, screen);
		}
	}

	public void setInteractive(boolean interactive) {
		this.interactive = interactive;
	}

	public void show() {
		refreshItems();
		App.getDisplay().setCurrent(this);
	}

	@Override
	public void openMap(MapData map, Runnable callback) {
		userOpen = true;
		super.openMap(map, callback);
	}

	@Override
	public void onMapLoaded(MapData map) throws Exception {
		if (map instanceof MapDescriptor) {
			openMap((MapDescriptor) map);
			opened = userOpen;
		}
	}

	@Override
	public void onMapSelected(MapData map) {
		if (map instanceof MapDescriptor) {
			onMapUpdated((MapDescriptor) map);
		}
	}

	@Override
	public void onMapRemoved(MapData map) {
		if (map instanceof MapDescriptor) {
			onMapRemoved((MapDescriptor) map);
		}
		onMapsChanged();
	}

	@Override
	public void onReload() {
		loadMaps(2, null);
		onMapsChanged();
	}

	/** Shows the list again, or finishes when the user has just opened a map. */
	@Override
	public void showList() {
		userOpen = false;
		if (opened) {
			opened = false;
			onFinished();
		} else {
			show();
		}
	}
}
