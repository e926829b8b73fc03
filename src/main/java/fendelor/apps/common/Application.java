/*
 * Declares the app as its other parts use it: folder paths, map and GPS access, the session state,
 * event dispatch, and the commands that open screens or start downloads. Parts get the
 * sub-services through its getters, such as the navigation controller, the layers, the histories
 * and the location databases. It extends Runnable, so the app itself can be run as a task.
 */
package fendelor.apps.common;

import javax.microedition.midlet.MIDlet;

import shared.onyx.app.SchedulerPriorities;
import shared.onyx.geo.GeoPoint;

import app.map.MapPosition;
import app.map.MapView;
import fendelor.map.source.MapDescriptor;

/**
 * The running application as the rest of the app sees it (NavBrowser): its folders, maps, GPS,
 * session state and main screens. Running it quits the app (after quit(boolean)).
 */
public interface Application extends Runnable {

	MIDlet getMidlet();

	/**
	 * BrowserLog passes "app" here to get the data folder itself.
	 */
	String getDataPath(String nodeId);

	String getInternalPath(String path);

	String getRelativePath(String path);

	String getResourcePath(String path);

	void flush();

	void quit(boolean keepState);

	void requestQuit();

	/**
	 * The returned state saves through its ExternalSaver, so a chain of its setters should end in
	 * save().
	 */
	ApplicationState getApplicationState();

	boolean isNmsSupported();

	boolean isFullVersion();

	/**
	 * A bit set: DeviceCapabilities.hasCapability(n) tests bit n of this value through AppContext.
	 */
	int getCapabilities();

	int getUpdateCount();

	MapHost getMapHost();

	shared.onyx.app.PositionSource getPositionSource();

	MapAccess getMap();

	MapPreferencesAccess getMapPreferences();

	LayerManager getLayerManager();

	fendelor.history.HistoryList getSearchHistory();

	fendelor.history.HistoryList getBookmarks();

	GpsControl getGpsControl();

	GpsStatus getGpsStatus();

	shared.onyx.app.events.EventSource<GeoPoint> getPositionObservable();

	fendelor.apps.common.events.EventDispatcher getEventDispatcher();

	LocationDatabaseAccess getLocationDatabase();

	NavigationController getNavigationController();

	boolean openMap(MapDescriptor mapDescriptor, MapPosition destination, MapView.MapType selMapType);

	boolean openMap(byte[] mapData);

	void showMainMap();

	void updateMaps(MapUpdateRequest request);

	void connectGps();

	boolean isGpsActive();

	boolean isGpsRunning();

	void disconnectGps();

	void scheduleGpsTimeout();

	void post(Runnable runnable, SchedulerPriorities priority);

	void showLocationDatabases();

	void downloadMapArea();

	void showMapOverview();

	void startMapDownload();

	void downloadMap(String mapName, shared.onyx.app.Action onFinished);

	fendelor.account.AccountStore createAccountStore();

	void showGpsDevices();

	void showMapSources();

	void showLocationSearch();

	void startToneGenerator();

	void handleWebRequest(shared.onyx.web.WebRequest request);
}
