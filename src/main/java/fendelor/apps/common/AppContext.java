package fendelor.apps.common;

import javax.microedition.midlet.MIDlet;

import android.content.Intent;

import shared.onyx.action.ActionRegistry;
import shared.onyx.actions.ActionManager;
import shared.onyx.app.BackgroundTask;
import shared.onyx.app.HelpRegistry;
import shared.onyx.app.Log;
import shared.onyx.app.StatusPanel;
import shared.onyx.app.TaskScheduler;
import shared.onyx.app.events.Dispatcher;
import shared.onyx.app.events.EventSource;
import shared.onyx.app.events.Listener;
import shared.onyx.data.ServerUrls;
import shared.onyx.data.TrackFile;
import shared.onyx.events.Events;
import shared.onyx.geo.AltitudeSample;
import shared.onyx.lang.StringTable;
import shared.onyx.track.Track;
import shared.onyx.track.TrackInfo;
import shared.onyx.util.IAppCommandRegistry;

import app.map.MapGuiLayer;
import app.map.MapPosition;
import app.map.MapView;
import fendelor.dialogs.App;
import fendelor.dialogs.Dialogs;
import fendelor.dialogs.FileBrowser;
import fendelor.dialogs.PropertiesMenu;
import fendelor.map.data.MapData;
import fendelor.map.source.MapDescriptor;
import fendelor.rating.Settings;

/**
 * The front of the running application for every part of the app: it hands calls on to the
 * registered Application (NavBrowser), its map controller and navigation controller, and holds
 * the app-wide registries (actions, help units, events).
 */
public class AppContext {

	private static AppContext instance;
	private static MapGuiLayer mapLayer;
	private static boolean legacyMode;
	private static final Dispatcher<AltitudeSample> locationEvents = new Dispatcher<AltitudeSample>();
	private static final ActionManager actions = new ActionManager();
	private static final HelpRegistry helpRegistry = new HelpRegistry();
	private static final Events events = new Events();

	private final Application app;
	private fendelor.site.SiteManager sites;
	private fendelor.track.TrackLoader trackLoader;

	private AppContext(Application app) {
		this.app = app;
	}

	public static void register(Application application) {
		instance = new AppContext(application);
	}

	/**
	 * Registers the map screen's control layer: it gets the app events, and the positions it
	 * shows are the app's location events.
	 */
	public static void register(MapGuiLayer layer) {
		mapLayer = layer;
		layer.getPositionEvents().addListener(new Listener<AltitudeSample>() {
			public void handle(AltitudeSample position) {
				locationEvents.dispatch(position);
			}
		});
	}

	/** The context of the running app, or null before it registered. */
	public static AppContext getInstance() {
		return instance;
	}

	public static AppContext get() {
		return instance;
	}

	public static void release() {
		instance = null;
		mapLayer = null;
	}

	/** Tells the app's event listeners (and the registered map layer) of an event. */
	public static void fireEvent(Object event, Object data) {
		if (instance != null)
			instance.app.getEventDispatcher().dispatch(event, data);
		if (mapLayer != null && event instanceof ApplicationEvent)
			mapLayer.onApplicationEvent((ApplicationEvent) event, data);
	}

	public static void addApplicationListener(ApplicationListener listener) {
		instance.app.getEventDispatcher().addListener(listener);
	}

	/** Whether the licence data holds the full version (a fresh install does not). */
	public static boolean isFullVersion() {
		return fendelor.license.LicenseManager.getInstance().hasFeature(fendelor.license.Feature.FULL_VERSION);
	}

	/** Old map formats (7 and below) are shown in legacy mode. */
	public static void setLegacyMode(boolean legacy) {
		legacyMode = legacy;
	}

	public static boolean isNetworkAvailable() {
		return MIDlet.hasNetSupport();
	}

	public static boolean isOnline() {
		return isNetworkAvailable();
	}

	public static boolean isOfflineMode() {
		return !isNetworkAvailable();
	}

	/** The map opened on the main screen, or null. */
	public static MapData getMainMap() {
		MapView view = instance != null ? instance.getMapView() : null;
		return view != null ? view.getOpenedMap() : null;
	}

	/** The app's web site. */
	public static String getHome() {
		return ServerUrls.getBaseUrl();
	}

	public static void onGpsStopped() {
		GpsStatus status = instance != null ? instance.app.getGpsStatus() : null;
		if (status != null)
			status.setActive(false);
	}

	// ---- the application

	public MIDlet getMidlet() {
		return app.getMidlet();
	}

	public MIDlet getPlatform() {
		return app.getMidlet();
	}

	public fendelor.apps.navBrowser.NavBrowser getNavBrowser() {
		return (fendelor.apps.navBrowser.NavBrowser) app;
	}

	public NavigationController getNavigationController() {
		return app.getNavigationController();
	}

	public ApplicationState getApplicationState() {
		return app.getApplicationState();
	}

	public MapHost getMapHost() {
		return app.getMapHost();
	}

	public LayerManager getLayerManager() {
		return app.getLayerManager();
	}

	public fendelor.history.HistoryList getSearchHistory() {
		return app.getSearchHistory();
	}

	public fendelor.apps.common.events.EventDispatcher getEventDispatcher() {
		return app.getEventDispatcher();
	}

	public void showMainMap() {
		app.showMainMap();
	}

	public void updateMaps(MapUpdateRequest request) {
		app.updateMaps(request);
	}

	public boolean openMap(MapData map, MapPosition position, MapView.MapType type) {
		return map instanceof MapDescriptor && app.openMap((MapDescriptor) map, position, type);
	}

	public void downloadMap(String mapName, shared.onyx.app.Action onFinished) {
		app.downloadMap(mapName, onFinished);
	}

	public int getCapabilities() {
		return app.getCapabilities();
	}

	public boolean hasNmsSupport() {
		return app.isNmsSupported();
	}

	public void quit(boolean keepState) {
		app.quit(keepState);
	}

	/** Quits the app; asks first while a track is recorded. */
	public void exitApp() {
		app.requestQuit();
	}

	public void exit(boolean showPortableMap) {
		app.quit(false);
	}

	/** Quits and starts the app again (for settings that need a restart). */
	public void restart(boolean saveState) {
		app.quit(saveState);
	}

	// ---- folders

	public String getDataPath(String name) {
		return app.getDataPath(name);
	}

	public String getDirectory(String name) {
		return app.getDataPath(name);
	}

	public String getPath(String name) {
		return app.getDataPath(name);
	}

	public String getDataDir(String name) {
		return app.getDataPath(name);
	}

	public String getInternalPath(String name) {
		return app.getInternalPath(name);
	}

	/** A folder in the app's private (external) storage part. */
	public String getExternalDirectory(String name) {
		return app.getInternalPath(name);
	}

	public String getApeDir(String name) {
		return app.getInternalPath(name);
	}

	/** The folder the bundled files were installed into. */
	public String getInstalledDirectory(String name) {
		return app.getInternalPath(name);
	}

	/** A path as the user reads it: without the "file://" scheme. */
	public String toDisplayPath(String path) {
		return path != null && path.startsWith("file://") ? path.substring(7) : path;
	}

	public String getSetting(String key) {
		return Settings.getInstance().get(key);
	}

	/** A fact of the system ("SdkVersion": the Android API level), else a Java system property. */
	public String getProperty(String name) {
		return "SdkVersion".equals(name) ? String.valueOf(android.os.Build.VERSION.SDK_INT) : System.getProperty(name);
	}

	// ---- map screen

	public app.map.MapController getMapController() {
		MapHost host = app.getMapHost();
		return host instanceof app.map.MapController ? (app.map.MapController) host : null;
	}

	/** The map view shown on the main screen. */
	public MapView getMapView() {
		MapAccess map = app.getMap();
		return map instanceof MapView ? (MapView) map : null;
	}

	public MainView getMainView() {
		return getMapController();
	}

	public AppContext getScreens() {
		return this;
	}

	public app.map.MapController getMainScreen() {
		return getMapController();
	}

	/** The screens and displays (TourDetailsScreen shows itself through it). */
	public App getScreenContext() {
		return App.getInstance();
	}

	public IAppCommandRegistry getCommandRegistry() {
		app.map.MapController c = getMapController();
		return c != null ? c.getCommandRegistry() : null;
	}

	public StatusPanel getStatusPanel() {
		return getMapController();
	}

	public void showMapList() {
		app.showMapSources();
	}

	/** The search menu (the map's search button): tour search, coordinate entry, location databases. */
	public void openSearch() {
		App.getDisplay().show(new fendelor.latlon.SearchScreen() {
			@Override
			public void onSearchResult(String query, AltitudeSample position) {
				// an entered position is shown on the map the menu returns to
				getMapView().focus(FocusMode.SEARCH_RESULT, position);
			}
		});
	}

	public void showPoi() {
		app.showLocationSearch();
	}

	/** The name of the place at the position (the detail-th the geocoder finds), or null. */
	public String findAddress(AltitudeSample position, int detail) throws Exception {
		shared.onyx.platform.Place[] places = core.device.Device.getInstance().getGeocoder().findPlaces(position);
		return places.length > detail ? places[detail].getName() : null;
	}

	/** The device's parts as the app uses them (its location provider). */
	public AppContext getDevice() {
		return this;
	}

	/** The app's location provider, null when none could be made. */
	public fendelor.latlon.LocationProvider getLocationProvider() {
		try {
			return fendelor.latlon.LocationProvider.getInstance();
		} catch (Exception e) {
			Log.logErrorDetail("LocationProvider", e);
			return null;
		}
	}

	// ---- position

	public fendelor.latlon.LocationProvider getLocationSource() {
		return getLocationProvider();
	}

	public fendelor.latlon.LocationProvider getTracker() {
		return getLocationProvider();
	}

	/** The positions the main screen shows (each GPS update). */
	public EventSource<AltitudeSample> getLocationEvents() {
		return locationEvents;
	}

	public Dispatcher<AltitudeSample> getLocationObservers() {
		return locationEvents;
	}

	// ---- tracks and recording

	public TrackRecorder getRecorder() {
		return new TrackRecorder(app.getNavigationController());
	}

	public AppContext getTrackManager() {
		return this;
	}

	public synchronized fendelor.track.TrackLoader getTrackLoader() {
		if (trackLoader == null)
			trackLoader = new fendelor.track.TrackLoader();
		return trackLoader;
	}

	public boolean isRecording() {
		return app.getNavigationController().getRecordingState() == 2;
	}

	public boolean isPaused() {
		return app.getNavigationController().getRecordingState() == 3;
	}

	public Track getActiveTrack() {
		return app.getNavigationController().getRecordingTrack();
	}

	/** Starts recording a new track. */
	public void startRecording() {
		app.getNavigationController().startRecording(fendelor.track.TrackFactory.createRecordingTrack(), true);
	}

	public void startNewTrack() {
		startRecording();
	}

	public void stopRecording() {
		app.getNavigationController().stopRecording(true);
	}

	public void stopPausedRecording() {
		app.getNavigationController().stopRecording(true);
	}

	/** Shows the recording screen of the active track. */
	public void showActiveTrack() {
		App.getInstance().show(new fendelor.g.recording.TrackRecorderScreen());
	}

	/** The recorder while a track is recorded (the track menu is off then), else the track manager. */
	public void showCurrentTrack() {
		if (getActiveTrack() != null)
			showActiveTrack();
		else
			app.getNavigationController().openTrackGui();
	}

	/** The waypoints of the current track (its details). */
	public void showWaypoints() {
		app.getNavigationController().openTrackDetails();
	}

	/** A new waypoint at the current position. */
	public void editWaypoint() {
		AltitudeSample position = getLocationSource().getLastPosition();
		App.getInstance().show(new fendelor.track.WaypointEditor(StringTable.newWaypoint, new shared.onyx.waypoint.Waypoint(position)));
	}

	/** Picks a track file and opens it on the map. */
	public void importData() {
		new FileBrowser(StringTable.importTitle, getDirectory("tracks"), 1, new String[] { "trk", "gpx" }) {
			public void onFileSelected(String path) {
				getTrackLoader().load(new TrackInfo(new TrackFile(path), 0, null, false), null);
			}

			public void onCustomCommand(javax.microedition.ui.Command cmd, String path) {
			}

			public void onDismiss() {
				App.goBack();
			}
		}.open();
	}

	// ---- position messages (NMS)

	/**
	 * Starts or stops sending position messages; an active message is sent again, starting without
	 * one shows the messages (the NMS screen).
	 */
	public void setNmsActive(final fendelor.nms.NmsMessage message, boolean active) {
		fendelor.nms.NmsMessage.setEnabled(active);
		if (active)
			fendelor.nms.NmsManager.start();
		if (active && message == null)
			app.getNavigationController().openNmsScreen();
		if (active && message != null) {
			TaskScheduler.execute(new BackgroundTask() {
				public void doInBackground() throws Exception {
					int result = fendelor.nms.NmsService.getInstance().submit(message);
					if (result < 0)
						throw new java.io.IOException(StringTable.messageSaveFailedCode + result);
				}

				public void onFinished() {
					if (error != null)
						Log.reportError(StringTable.nmsSendFailed, error);
				}
			});
		}
	}

	/** Stops the position messages. */
	public void stopNmsMessages() {
		fendelor.nms.NmsMessage.setEnabled(false);
		fendelor.nms.NmsManager.stop();
	}

	// ---- menus, settings, info

	public void showSettings() {
		new PropertiesMenu().showMenu();
	}

	public void showAbout() {
		shared.onyx.app.AppHost host = onyx.model.ModelRegistry.getHost();
		Dialogs.showMessage(StringTable.aboutTitle, host != null ? host.getAppTitle() + " " + host.getVersion() : "");
	}

	/** Shows the log (the error report text with the last lines of the log file). */
	public void showLog() {
		final String[] text = new String[1];
		TaskScheduler.execute(new BackgroundTask() {
			public void doInBackground() {
				text[0] = Log.buildErrorReport("", "", "");
			}

			public void onFinished() {
				Dialogs.showMessage(StringTable.logTitle, text[0]);
			}
		});
	}

	/** Looks for new maps and map versions. */
	public void checkUpdate() {
		app.updateMaps(new MapUpdateRequest());
	}

	/** Recommends the app through Android's share dialog. */
	public void shareApp() {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_TEXT, StringTable.shareText + " " + getHome());
		Intent chooser = Intent.createChooser(send, StringTable.shareTitle);
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		MIDlet.getActivityContext().startActivity(chooser);
	}

	/** Opens the login form when the login is forced or none is stored. */
	public void request(LoginRequest request) {
		if (request.isForced() || fendelor.sync.LoginData.loadStored() == null)
			new fendelor.sync.LoginForm().open();
	}

	public synchronized fendelor.site.SiteManager getSites() {
		if (sites == null)
			sites = new fendelor.site.SiteManager(app.createAccountStore());
		return sites;
	}

	public shared.onyx.menu.Menus getMenus() {
		return shared.onyx.menu.Menus.getInstance();
	}

	public ActionRegistry getActions() {
		return actions;
	}

	public ActionManager getActionManager() {
		return actions;
	}

	/** The units (app commands) that can be chosen, with the values chosen for them. */
	public ActionRegistry getSelection() {
		return actions;
	}

	public HelpRegistry getHelpRegistry() {
		return helpRegistry;
	}

	public Events getEvents() {
		return events;
	}
}
