/*
 * Runs the navigation app as a MIDlet: it starts up through a splash screen, checks storage, data
 * folders and the saved version, builds the map controller and map views, restores the last map
 * and tracks, and shuts everything down again. Startup is a chain of calls: initApp, the splash
 * screen's onFinished, checkStartup, startOrResume, initDirectories, checkVersionAndMaps,
 * startApplication and initPimAndMaps. Dialogs along the way can stop the chain and pick it up
 * again through their callbacks. Shared state lives in the static instance and map views, the
 * current view, three tracks (recording, pending and opened) and a background queue that stays
 * held until startup releases it. Shutdown goes from quit to run, destroyApp, closeMaps with a
 * state save, and finally releaseAll, which drops every singleton so a later start begins fresh.
 */
package fendelor.apps.navBrowser;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Date;
import java.util.TimerTask;

import javax.microedition.a.Alert;
import javax.microedition.ui.Command;
import javax.microedition.ui.CommandListener;
import javax.microedition.ui.Display;
import javax.microedition.ui.Displayable;
import javax.microedition.midlet.MIDlet;

import onyx.platform.Platform;
import port.system.PlatformServices;
import shared.onyx.app.AppHost;
import shared.onyx.app.BackgroundTask;
import shared.onyx.app.Log;
import shared.onyx.app.PropertyDescriptor;
import shared.onyx.app.PropertyListener;
import shared.onyx.app.ResultListener;
import shared.onyx.app.SchedulerPriorities;
import shared.onyx.app.StringList;
import shared.onyx.app.StringUtils;
import shared.onyx.app.TaskQueue;
import shared.onyx.app.TaskScheduler;
import shared.onyx.geo.GeoPoint;
import shared.onyx.data.FileUtils;
import shared.onyx.lang.StringTable;
import shared.onyx.lang.StringTableManager;
import shared.onyx.track.Track;
import shared.onyx.track.TrackContext;
import shared.onyx.track.TrackPoint;
import shared.onyx.track.TrackUtil;

import fendelor.apps.common.AppContext;
import fendelor.apps.common.AppEvents;
import fendelor.apps.common.ApplicationState;
import fendelor.rating.RatingForm;
import fendelor.rating.Settings;
import fendelor.core.Storage;
import fendelor.dialogs.Dialogs;
import fendelor.dialogs.DisplayManager;
import fendelor.dialogs.PropertiesMenu;
import app.map.MapController;
import app.map.MapLoader;
import app.map.MapPosition;
import app.map.MapView;
import fendelor.map.source.MapDescriptor;
import fendelor.map.source.RasterMapDescriptor;

public class NavBrowser extends MIDlet implements PropertyListener, fendelor.apps.common.Application, fendelor.apps.common.NavigationController {

    /**
     * Progress marker for startup: each stage writes a new number before its work, so when a
     * Throwable is caught, checkStartup and startApplication can show how far startup got. The
     * numbers are labels, not an ordered count; for example initApp writes 1 to 4 and
     * registerStorageProperties writes 301 to 307.
     */
    private static int startupStep;

    /**
     * Optional views, built in initPimAndMaps only when the feature set supports 3D, so both may
     * stay null; getMapViews and every disposal step check for null. Being static lets the map
     * loader's onMapRemoved reach mapView3d through the class.
     */
    private static MapView alternativeMapView;
    private static MapView mapView3d;
    private static StringTableManager.LoadStrings stringLoader = new StringTableManager.LoadStrings(Platform.INSTANCE.getLocale(),
            StringTable.class, shared.onyx.langjava.StringTable.class);
    /**
     * Shared queue behind postBackground and post. The constructor holds it, so work posted early
     * (the version event, cleanup, web requests) waits until releaseMapResources or
     * checkVersionAndMaps releases it during startup.
     */
    private static TaskQueue backgroundTasks = new TaskQueue(2);
    /**
     * The running app, set when the splash screen finishes and again in initPimAndMaps, and
     * cleared by releaseAll. Many callbacks and getDataPath reach state through it, so they only
     * work between those points.
     */
    public static NavBrowser instance = null;
    private static int lastZoomLevel = 1;

    /**
     * The track that receives GPS positions through recordingListener, or null. saveState stores
     * it in the application state so startApplication can resume recording on the next start.
     */
    private Track recordingTrack;
    /**
     * A file-less recording track created by finishRecording after a stop, so positions keep being
     * collected; startRecording with waitPendingRecording merges its points into the next real
     * recording.
     */
    private Track pendingTrack;
    /**
     * The track shown on the map and used for navigation and route tracking; it is changed through
     * setOpenedTrack so the track and route layers refresh.
     */
    private Track openedTrack;

    /**
     * The TrackRecorder fed by gpsManager; there is at most one, because startRecording removes
     * the old one before adding a new one and finishRecording removes and clears it.
     */
    private shared.onyx.geo.PositionListener recordingListener;
    private boolean storageOk;
    private StringBuffer errorBuffer;
    /**
     * Any Throwable thrown by initApp is kept here instead of escaping, and checkStartup reports
     * it once the splash screen finishes.
     */
    private Throwable startupError;
    private fendelor.apps.common.TrackGuiSettings trackGuiSettings;
    /**
     * Set by startRouteTracking and cleared by its own turn-point alarm; while it is active,
     * openTrack refuses to open another track.
     */
    private fendelor.track.RouteTracker routeTracker;
    private WebRequestHandler webRequestHandler;
    private fendelor.apps.navBrowser.upgrade.settings.SettingsUpgrader settingsUpgrader;
    private fendelor.apps.navBrowser.files.setup.FileInstaller fileInstaller;
    private ApplicationState applicationState;
    /**
     * Created in startApplication from the app.state file under the app data folder; until then
     * getApplicationState cannot load stored state and saveApplicationState only logs an error.
     */
    private shared.onyx.app.ObjectPersistor appStatePersistor;
    private fendelor.apps.common.events.VersionChangedEvent versionChangedEvent;
    private fendelor.history.HistoryList searchHistory;
    private fendelor.history.HistoryList bookmarks;
    private fendelor.track.TrackGuiApp trackGuiApp;
    /**
     * The task started by the latest loadMaps call; its doInBackground sets this back to null as
     * soon as it runs.
     */
    private BackgroundTask mapLoadTask;
    private MapLoader mapLoader;

    /**
     * Set by quit and read by run: true keeps and saves state on shutdown, false resets the stored
     * state.
     */
    boolean keepState;
    /**
     * True from initApp until the splash screen's onFinished has run; startApp returns early while
     * it is set, so startup is not started a second time.
     */
    private boolean splashShowing;

    private AppDirectories directories;

    private Display display;

    private fendelor.dialogs.SplashScreen splashScreen;

    private MapController mapController;

    /**
     * The active view, one of mapView2d, alternativeMapView or mapView3d; null before
     * initPimAndMaps and after closeMaps or destroyApp. openMapInternal and showMainMap are where
     * it gets switched.
     */
    private MapView currentMap;
    private app.map.MapPreferences mapPreferences;
    private app.map.MapViewBase mapView2d;
    private fendelor.nms.NmsManager nmsManager;
    private fendelor.location.GpsManager gpsManager;

    /**
     * Chooses between full startup and resume in startOrResume; it is cleared on the first run and
     * set again by releaseAll, so a restarted app starts fully.
     */
    private boolean firstStart = true;

    private MapDescriptor pendingMap = null;
    /**
     * Set by pauseApp when it turned GPS off in the background, together with savedFollowMode;
     * startApp then asks for updates again and puts the follow mode back.
     */
    private boolean gpsPausedInBackground = false;
    private boolean savedFollowMode = false;

    /**
     * Identity of the latest timeout from scheduleGpsTimeout; a timeout only disconnects when it
     * is still this object, so replacing or clearing the field cancels it in effect.
     */
    private Runnable gpsTimeoutTask = null;

    private fendelor.apps.common.events.EventBus eventBus = new fendelor.apps.common.events.EventBus();

    /**
     * Applies the "Nmea Log" setting: when true, NMEA data goes to nmea.txt in the root folder,
     * otherwise that logging stops. initPimAndMaps also calls it once directly so the stored value
     * takes effect at startup.
     */
    private PropertyListener nmeaLogListener = new PropertyListener() {

        @Override
        public void propertyChanged(final String key) {

            new fendelor.core.BackgroundJob() {

                @Override
                public void run() {
                    // Reads the setting by the key that changed and reaches directories through
                    // NavBrowser.instance, so it needs both set, which initPimAndMaps ensures
                    // before it calls the listener.
                    if (Settings.getInstance().getBoolean(key)) {
                        Log.setNmeaLogFile(NavBrowser.instance.directories.getRootPath() + "nmea.txt");
                    } else {
                        Log.setNmeaLogFile(null);
                    }
                }
            }.start();

        }
    };

    /**
     * Makes registerStorageProperties a no-op after its first complete run; it is set only at the
     * very end, so a run stopped by an exception registers again next time.
     */
    private boolean storagePropertiesRegistered = false;

    /**
     * Holds the background queue first so nothing posted during startup runs early. On platforms
     * other than Android the app registers with AppContext and starts right away; on Android
     * neither step runs here.
     */
    public NavBrowser() {
        backgroundTasks.hold();

        if (!Platform.INSTANCE.isAndroid()) {
            AppContext.register(this);
            initApp();
        }
    }

    /**
     * Returns the views in the fixed order 2D, alternative, 3D; the last two may be null, so every
     * caller must skip null entries.
     */
    private MapView[] getMapViews() {
        return new MapView[]{mapView2d, alternativeMapView, mapView3d};
    }

    private void initTrackGuiSettings() {
        trackGuiSettings = new fendelor.apps.common.TrackGuiSettings();
    }

    /**
     * Registers an AppHost through which shared library code reaches this app's settings, paths,
     * display, media and context, then installs the global GeoPoint formatter. initApp calls it
     * before Platform.initialize.
     */
    protected void registerPlatformHost() {
        onyx.host.HostRegistry.getInstance().register(new AppHost() {
            @Override
            public javax.microedition.ui.Image createNotificationIcon(shared.onyx.app.NotifyType notifyType, shared.onyx.app.IconType iconType, String text) {
                return fendelor.core.Notifications.createIcon(notifyType, iconType, text);
            }

            @Override
            public shared.onyx.microedition.lcdui.PropertiesSource getPropertiesSource() {
                return Settings.getInstance();
            }

            @Override
            public shared.onyx.app.PropertyStore getPropertyStore() {
                return Settings.getInstance();
            }

            @Override
            public MIDlet getMidlet() {
                return AppContext.getInstance().getMidlet();
            }

            @Override
            public int getDensity() {
                return app.map.MapRenderSettings.density;
            }

            @Override
            public boolean verify(String first, String second) {
                return fendelor.nms.NmsContact.verify(first, second);
            }

            @Override
            public void repaintMap() {
                AppContext.getInstance().getMapHost().repaint();
            }

            @Override
            public shared.onyx.media.Vibrator getVibrator() {
                return PlatformServices.getInstance().getVibrator();
            }

            @Override
            public shared.onyx.media.SoundPlayer getSoundPlayer() {
                return PlatformServices.getInstance().getSoundPlayer();
            }

            @Override
            public shared.onyx.media.LightController getLightController() {
                return PlatformServices.getInstance().getLightController();
            }

            @Override
            public String getAppPath() {
                return AppContext.getInstance().getDataPath(null);
            }

            @Override
            public String getNetElevationPath() {
                return AppContext.getInstance().getDataPath("net/elevations");
            }

            @Override
            public String getMapElevationPath() {
                return AppContext.getInstance().getDataPath("maps/elevations");
            }

            @Override
            public String getNetPath() {
                return AppContext.getInstance().getDataPath("net");
            }

            @Override
            public boolean isMapVisible() {
                // The host can be asked before AppContext has a map host or after release, so both
                // are checked and false is returned in those cases.
                if (AppContext.getInstance() != null && AppContext.getInstance().getMapHost() != null) {
                    return AppContext.getInstance().getMapHost().isVisible();
                }
                return false;
            }

            @Override
            public shared.onyx.app.Notifier getNotifier() {
                return fendelor.core.Notifications.DEFAULT;
            }

            @Override
            public String getUserAgent() {
                return fendelor.apps.common.Features.getInstance().getUserAgent();
            }

            @Override
            public byte[] getDeviceKey() {
                return fendelor.apps.common.Licensing.getInstance().getDeviceKey();
            }

            @Override
            public String getVersion() {
                // The same version string that checkVersionAndMaps compares with the saved
                // "version" setting.
                return "3.5.0";
            }

            // The rest of AppHost hands on to the values above and to the app context.
            @Override
            public javax.microedition.ui.Image newRequest(shared.onyx.app.RequestUrl requestUrl, shared.onyx.app.RequestParams params, String waitMessage) {
                // Shows a wait indicator during the blocking fetch; finally hides it whether or
                // not an image was built. Any failure is logged and gives null.
                DisplayManager.setProgress(true, waitMessage);
                try {
                    return javax.microedition.ui.Image.createImage(requestUrl.open(params));
                } catch (Exception e) {
                    Log.error("newRequest " + requestUrl, e);
                    return null;
                } finally {
                    DisplayManager.hideProgress();
                }
            }

            @Override
            public shared.onyx.app.Config getConfig() {
                return Settings.getInstance();
            }

            // Every feature comes with the full version of this app.
            @Override
            public boolean canUse(String flag, String program) {
                // A null program matches any app; otherwise it must equal getAppId. Example: in
                // the full version canUse(f, null) is true and canUse(f, p) is false for another
                // package name p; in the demo every call gives false.
                return AppContext.isFullVersion() && (program == null || program.equals(getAppId()));
            }

            @Override
            public boolean isDemo() {
                return !AppContext.isFullVersion();
            }

            @Override
            public shared.onyx.microedition.lcdui.DisplayAdapter getDisplay() {
                return DisplayManager.getInstance();
            }

            @Override
            public shared.onyx.app.Store getStore() {
                return Settings.getInstance();
            }

            @Override
            public int getVersionCode() {
                try {
                    // Any failure while looking up the package gives 0 instead of an exception.
                    return getMidlet().getPackageManager().getPackageInfo(getMidlet().getPackageName(), 0).versionCode;
                } catch (Exception e) {
                    return 0;
                }
            }

            @Override
            public String getUserId() {
                // Null when no login is stored.
                fendelor.sync.LoginData login = fendelor.sync.LoginData.loadStored();
                return login == null ? null : login.getUser();
            }

            @Override
            public String getAppId() {
                return getMidlet().getPackageName();
            }

            @Override
            public String getBasePath() {
                return getAppPath();
            }

            @Override
            public shared.onyx.platform.Provider getProvider() {
                return shared.onyx.platform.Provider.DEFAULT;
            }

            @Override
            public void exit() {
                AppContext.getInstance().quit(false);
            }

            @Override
            public String getAppTitle() {
                return getMidlet().getString(onyx.app.R.string.app_name);
            }

            @Override
            public String getMapDir() {
                return getNetPath();
            }

            @Override
            public shared.onyx.platform.Mailer getMailer() {
                return new shared.onyx.platform.Mailer(getMidlet());
            }

            @Override
            public String getAppVersion() {
                return getVersion();
            }

            @Override
            public byte[] getKey() {
                return getDeviceKey();
            }

            @Override
            public shared.onyx.platform.MapSource getMapSource() {
                return AppContext.getInstance().getMainView().getMapSource();
            }

            @Override
            public MIDlet getPlatform() {
                return getMidlet();
            }

            @Override
            public String getDirectory(String name) {
                return AppContext.getInstance().getDirectory(name);
            }

            @Override
            public MapController getMapController() {
                return AppContext.getInstance().getMapController();
            }

            @Override
            public app.map.MapState getMapState() {
                // The map controller serves both as the controller and as the map state.
                return AppContext.getInstance().getMapController();
            }

            @Override
            public shared.onyx.util.IAppCommandRegistry getCommandRegistry() {
                return AppContext.getInstance().getCommandRegistry();
            }

            @Override
            public shared.onyx.nav.Navigator getNavigator() {
                return platform.services.Services.get().getNavigator();
            }

            @Override
            public shared.onyx.menu.Menus getMenus() {
                return AppContext.getInstance().getMenus();
            }

            @Override
            public shared.onyx.action.ActionRegistry getActions() {
                return AppContext.getInstance().getActions();
            }

            @Override
            public shared.onyx.actions.ActionManager getActionManager() {
                return AppContext.getInstance().getActionManager();
            }

            @Override
            public shared.onyx.events.Events getEvents() {
                return AppContext.getInstance().getEvents();
            }

            @Override
            public shared.onyx.app.events.EventSource<shared.onyx.geo.AltitudeSample> getLocationEvents() {
                return AppContext.getInstance().getLocationEvents();
            }

            @Override
            public shared.onyx.app.StatusPanel getStatusPanel() {
                return AppContext.getInstance().getStatusPanel();
            }

            @Override
            public void loadRequest(shared.onyx.web.Request request) {
                TaskScheduler.execute(request);
            }
        });

        GeoPoint.FORMATTER = new shared.onyx.app.Converter<GeoPoint, String>() {
            @Override
            public String convert(GeoPoint elem) {
                return fendelor.util.CoordinateFormat.formatShort(elem);
            }
        };
    }

    /**
     * Registers the host, initializes the platform, sets up the display format and shows the
     * splash screen, whose onFinished carries startup on. startupStep marks 1 to 4 along the way,
     * and any Throwable is stored in startupError for checkStartup to report.
     */
    @Override
    protected void initApp() {
        try {
            registerPlatformHost();
            PropertyListener uiSettingsChanged = Settings.DEFAULT_LISTENER;
            // On embedded platforms a change to disp.format re-applies the format at once;
            // elsewhere the default settings listener handles the change.
            if (Platform.INSTANCE.isEmbedded()) {
                uiSettingsChanged = new PropertyListener() {
                    @Override
                    public void propertyChanged(String key) {
                        int format = Settings.getInstance().getInt("disp.format");
                        onyx.microedition.lcdui.display.DisplayFormat.apply(NavBrowser.this, format);
                    }
                };
            }
            Platform.INSTANCE.initialize();
            // The display format setting exists only where the platform supports formats. The
            // stored value is applied immediately here; the listener covers later changes.
            if (Platform.INSTANCE.supportsDisplayFormats()) {
                Settings.getInstance().register("disp.format", "0",
                        new PropertyDescriptor(256, 3, 2, StringTable.displayFormat, StringTable.displayFormatHelp,
                                new shared.onyx.app.ValueHint(StringTable.displayFormatHint), uiSettingsChanged));
                int format = Settings.getInstance().getInt("disp.format");
                onyx.microedition.lcdui.display.DisplayFormat.apply(this, format);
            }

            startupStep = 1;
            display = Display.getDisplay(this);
            startupStep = 2;
            DisplayManager.init(display);
            startupStep = 3;
            splashShowing = true;

            // Runs when the splash ends, or directly on embedded platforms. releaseAll(false)
            // first clears static state left by an earlier run, inline on this thread; since that
            // also drops AppContext and instance, both are set again before checkStartup. On
            // success startOrResume continues after a short pause. splashShowing is cleared
            // whether or not startup went on.
            splashScreen = new fendelor.dialogs.SplashScreen(null, "l_logo.png") {

                @Override
                public void onFinished() {

                    NavBrowser.releaseAll(false);

                    NavBrowser.instance = NavBrowser.this;

                    AppContext.register(NavBrowser.this);
                    if (NavBrowser.this.checkStartup()) {

                        try {
                            Thread.sleep(50L);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        NavBrowser.this.startOrResume();
                    }
                    NavBrowser.this.splashShowing = false;

                }
            };
            startupStep = 4;

            // Embedded platforms show no splash: onFinished runs at once on this thread.
            if (Platform.INSTANCE.isEmbedded()) {
                splashScreen.onFinished();
            } else {
                display.setCurrent(splashScreen);
                splashScreen.prepare();
                splashScreen.start();
            }

        } catch (Throwable t) {
            startupError = t;
        }
    }

    /**
     * Delegates through the static instance, so it only works while instance is set.
     */
    @Override
    public String getDataPath(String nodeId) {
        return instance.directories.getDataPath(nodeId);
    }

    @Override
    public String getInternalPath(String path) {
        return instance.directories.getInternalPath(path);
    }

    /**
     * Cuts the app data path's length off the front. Example: if getDataPath("app") has 10
     * characters, an 18-character path keeps its last 8. The prefix is not compared, so callers
     * must pass a path under that folder; a null or shorter path throws and is returned unchanged.
     */
    @Override
    public String getRelativePath(String path) {
        try {
            return path.substring(getDataPath("app").length());
        } catch (Exception e) {
            return path;
        }
    }

    /**
     * Flushes the file cache before closing the log with false.
     */
    @Override
    public void flush() {
        shared.onyx.io.FileCache.flush();
        Log.close(false);
    }

    /**
     * Called through TaskScheduler from quit(). destroyApp's flag is the inverse of
     * keepState. quit(true) leads to closeMaps(true) and a full state save. quit(false) leads
     * to closeMaps(false), which resets the persisted application state.
     */
    @Override
    public void run() {
        destroyApp(!keepState);
        notifyDestroyed();
    }

    /**
     * With withSave, stores the opened and recording tracks, whether GPS was on, the widget state
     * and the last map, then saves; without it, resets the stored state to defaults and saves
     * that. Any exception is dropped, so pausing and closing go on regardless.
     */
    private void saveState(boolean withSave, boolean beforeClosing) {

        try {

            if (withSave) {
                // GPS counts as connected in any state except STATE_OFF. This is captured before
                // the disconnect below, so the saved flag tells resumeGps to reconnect on the next
                // start.
                boolean gpsConnected;
                if (gpsManager != null && gpsManager.getState() != fendelor.location.GpsManager.STATE_OFF) {
                    gpsConnected = true;
                } else {
                    gpsConnected = false;
                }
                getApplicationState().setCurrentlyOpenedTrack(openedTrack);
                getApplicationState().setCurrentlyRecordingTrack(recordingTrack);
                getApplicationState().setGpsConnected(gpsConnected);
                getApplicationState().setWidgetSystemState(DisplayManager.getInstance().getWidgets().getState());

                // Only on close: the tracks and GPS flag were put into the state above, then
                // recording stops and GPS disconnects, so the saved state still names them for the
                // next start.
                if (beforeClosing) {
                    if (recordingTrack != null)
                        stopTrackRecording();

                    if (gpsConnected) {
                        gpsManager.disconnect();
                    }
                }

                // An empty view clears the stored last map; otherwise its type and position are
                // stored, with a null id.
                if (currentMap != null) {
                    if (currentMap.isEmpty()) {
                        getApplicationState().clearLastMap();
                    } else {
                        getApplicationState().setLastMap(currentMap.getType(), null, currentMap.getMapPosition());
                    }
                }

                saveApplicationState();
            } else {
                getApplicationState().reset().save();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Stops platform services in every case, but saves and disposes only when a view exists.
     * saveState runs with beforeClosing true before the views are disposed, so it can still read
     * the current view's position.
     */
    private synchronized void closeMaps(final boolean saveState) {

        PlatformServices.getInstance().stopAll();

        if (currentMap == null)
            return;

        saveState(saveState, true);

        if (alternativeMapView != null) {
            alternativeMapView.dispose();
            alternativeMapView = null;
        }
        if (mapView3d != null) {
            mapView3d.dispose();
            mapView3d = null;
        }
        if (mapView2d != null) {
            mapView2d.dispose();
            mapView2d = null;
        }

        currentMap = null;
        mapController = null;
    }

    /**
     * Stores the flag and hands run to the scheduler; run then destroys the app with !keepState
     * and notifies the platform.
     */
    @Override
    public void quit(boolean keepState) {
        this.keepState = keepState;
        TaskScheduler.execute(this);
    }

    /**
     * Builds the state lazily once: it loads from appStatePersistor when that exists; otherwise,
     * or when loading fails (logged), it starts with a new ApplicationState. The first call
     * decides, so a call made before startApplication creates the persistor caches a fresh state
     * that later calls keep returning. The external saver lets ApplicationState.save() write
     * through saveApplicationState.
     */
    @Override
    public ApplicationState getApplicationState() {
        ApplicationState persistedAppState = null;

        try {
            if (applicationState == null && appStatePersistor != null) {
                persistedAppState = (ApplicationState) appStatePersistor.load(ApplicationState.class);
            }

        } catch (Exception ex) {
            Log.error("#getApplicationState", ex);
        }

        if (applicationState == null) {
            applicationState = persistedAppState == null ? new ApplicationState() : persistedAppState;
            applicationState.setExternalSaver(new ApplicationState.ExternalSaver() {

                @Override
                public void save() {
                    NavBrowser.this.saveApplicationState();
                }
            });
        }

        return applicationState;
    }

    /**
     * Does nothing when no state was built; a missing persistor is raised and at once logged, so
     * callers never see an exception.
     */
    public void saveApplicationState() {
        try {

            if (applicationState != null) {
                if (appStatePersistor == null) {
                    throw new Exception("this.mApplicationStatePersistor==null!");
                } else {
                    appStatePersistor.save(applicationState, ApplicationState.class);
                }
            }
        } catch (Exception ex) {
            Log.error("#saveApplicationState", ex);
        }
    }

    @Override
    public boolean isNmsSupported() {
        return Platform.INSTANCE.supportsNms();
    }

    @Override
    public fendelor.apps.common.MapHost getMapHost() {
        return mapController;
    }

    /**
     * Null before initPimAndMaps builds the controller and after shutdown.
     */
    @Override
    public shared.onyx.app.PositionSource getPositionSource() {
        return mapController != null ? mapController.getPositionSource() : null;
    }

    @Override
    public fendelor.apps.common.MapAccess getMap() {
        return currentMap;
    }

    @Override
    public fendelor.apps.common.MapPreferencesAccess getMapPreferences() {
        return mapPreferences;
    }

    @Override
    public fendelor.apps.common.LayerManager getLayerManager() {
        return mapController.getLayerManager();
    }

    @Override
    public fendelor.history.HistoryList getSearchHistory() {

        // Created on first use and backed by searchhistory.txt; later calls return the same list.
        if (searchHistory == null) {
            searchHistory = new fendelor.history.FileHistoryList("searchhistory.txt", 30, true);
        }
        return searchHistory;
    }

    @Override
    public fendelor.history.HistoryList getBookmarks() {
        if (bookmarks == null) {
            bookmarks = new fendelor.history.FileHistoryList("bookmarks.txt", 0, false);
        }
        return bookmarks;
    }

    @Override
    public fendelor.apps.common.GpsControl getGpsControl() {
        return gpsManager;
    }

    @Override
    public shared.onyx.app.events.EventSource<GeoPoint> getPositionObservable() {
        return mapController.getPositionObservable();
    }

    @Override
    public fendelor.apps.common.events.EventDispatcher getEventDispatcher() {
        return eventBus;
    }

    @Override
    public fendelor.apps.common.LocationDatabaseAccess getLocationDatabase() {
        return fendelor.locations.LocationDatabase.getInstance();
    }

    @Override
    public fendelor.apps.common.GpsStatus getGpsStatus() {
        // Null-safe like getPositionSource, for calls before the controller exists or after
        // shutdown.
        return mapController != null ? mapController.gpsStatus : null;
    }

    @Override
    public String getResourcePath(String path) {
        return getResourceUrl(path);
    }

    /**
     * Only for 2D maps: follows the map's index reference to its index entry and map info, and
     * shows the info's startup message if there is one. A positive file timestamp is formatted as
     * a date on a new line and passed as the format argument; otherwise an empty string is passed.
     * Errors are only logged, so opening the map is never stopped here.
     */
    private void showMapStartupInfo(MapDescriptor map, MapView.MapType mapType) {
        try {

            if (mapType == MapView.MapType.MAP_TYPE_2D) {

                shared.onyx.app.MapIndexRef mapRef = map.getIndexRef();

                if (mapRef != null) {
                    shared.onyx.index.MapIndexEntry indexInfo = fendelor.mapindex.MapIndex.getInstance().findEntry(mapRef.key);
                    if (indexInfo != null) {
                        fendelor.mapindex.MapInfo mapInfo = fendelor.mapindex.MapIndex.getInstance().getInfo(indexInfo.getMapKey());
                        if (mapInfo != null && mapInfo.getStartupMessage() != null) {
                            long fileDate = indexInfo.getTimestamp();
                            String modified = fileDate > 0L ? "\n" + shared.onyx.app.DateFormatter.formatDate(new Date(fileDate)) : "";
                            Dialogs.showInfo(null, StringUtils.format(mapInfo.getStartupMessage(), new String[]{modified}), true);
                        }
                    }
                }
            }
        } catch (Exception err) {
            Log.error("showMapStartupInfo", err);
        }
    }

    /**
     * Switches to the view for the map's type and opens the map there. The GPS listener is removed
     * during the switch and added back after, so the controller gets no positions mid-swap.
     * Exceptions from open itself are logged and the method still records the map as last opened
     * and returns true; only a null descriptor returns false, and a missing view throws.
     */
    private synchronized boolean openMapInternal(MapDescriptor mapDescriptor, MapPosition destination, MapView.MapType selMapType) throws Exception {

        if (mapDescriptor == null)
            return false;

        // Legacy mode is on for descriptor formats up to 7 and off above.
        AppContext.setLegacyMode(mapDescriptor.formatVersion <= 7);

        // MAP_TYPE_FROM_DESCRIPTOR lets the descriptor choose the view, as restoreLastMap and the
        // map loader ask for.
        if (selMapType == MapView.MapType.MAP_TYPE_FROM_DESCRIPTOR)
            selMapType = mapDescriptor.getType();

        gpsManager.removeListener(mapController);

        if (mapDescriptor instanceof RasterMapDescriptor) {
            ((RasterMapDescriptor) mapDescriptor).setRenderMode(RasterMapDescriptor.renderMode(1));
        }

        // Without a destination the new map opens at the old view's position, so switching maps
        // keeps the viewport.
        if (destination == null && currentMap != null) {
            destination = currentMap.getMapPosition();
        }

        MapView newMap = null;

        // Picks the view whose type matches and deactivates every other existing one; null slots
        // are skipped.
        for (MapView theMap : getMapViews()) {
            if (theMap == null) {
                continue;
            } else if (theMap.getType() == selMapType) {
                newMap = theMap;
            } else {
                theMap.deactivate();
            }
        }

        // No view of that type, for example 3D when the feature set lacks it, throws; openMap
        // turns that into a logged false.
        if (newMap == null) {
            throw new Exception("#MapNotFound " + selMapType);
        } else {
            // Widgets show unless the chosen view hides them.
            DisplayManager.getInstance().getWidgets().setEnabled(!newMap.hidesWidgets());

            currentMap = newMap;

            currentMap.activate();
            currentMap.init();
        }

        gpsManager.addListener(mapController);

        try {
            if (currentMap.open(mapDescriptor, destination)) {

                showMapStartupInfo(mapDescriptor, selMapType);

                fendelor.rating.Statistics.getInstance().mapsOpened++;
                mapController.setMap(currentMap, false);

                // The opened track stays only if it has more than one point and both corners of
                // its bounds lie in the new map. Example: bounds from (47.0, 11.0) to (47.5, 11.8)
                // inside a map covering 46 to 48 by 10 to 12 keep the track; a max corner at 12.3
                // closes it. A navigation track is drawn only with valid navigation info or when
                // License.isUnlocked(0) is true.
                if (openedTrack != null) {

                    if (openedTrack.getTrackPointCount() > 1
                            && currentMap.getOpenedMap().contains(openedTrack.getBoundsMin())
                            && currentMap.getOpenedMap().contains(openedTrack.getBoundsMax())) {

                        if (openedTrack.isNavigationTrack()) {
                            if (new shared.onyx.track.nav.NavTrackInfo(openedTrack.getNavigationData()).isValid()
                                    || fendelor.apps.common.License.isUnlocked(0))
                                currentMap.showTrack(openedTrack);
                        } else {
                            currentMap.showTrack(openedTrack);
                        }
                    } else {
                        closeTrack();
                    }
                }

                // A real recording takes precedence; otherwise the pending track is shown, so
                // positions collected before recording starts stay visible.
                if (recordingTrack != null) {
                    currentMap.showRecordingTrack(recordingTrack);
                } else if (pendingTrack != null) {
                    currentMap.showRecordingTrack(pendingTrack);
                }
            }
        } catch (Exception exc) {
            Log.debug("ERR " + exc);
            exc.printStackTrace();
        }

        // Route tracking follows onto the new view only when that view can show routes.
        if (routeTracker != null && currentMap instanceof app.map.RouteMapView) {
            ((app.map.RouteMapView) currentMap).setRouteTracker(routeTracker, openedTrack);
        }

        if (mapDescriptor != null) {

            // The last map is stored by type and id, with no position.
            getApplicationState().setLastMap(mapDescriptor.getType(), mapDescriptor.getId(), null).save();
            AppContext.fireEvent(AppEvents.MAP_OPENED, mapDescriptor);
        }

        return true;
    }

    /**
     * Wraps openMapInternal: any exception is logged with the descriptor and gives false.
     */
    @Override
    public boolean openMap(MapDescriptor mapDescriptor, MapPosition destination, MapView.MapType selMapType) {

        try {
            return openMapInternal(mapDescriptor, destination, selMapType);
        } catch (Exception exc) {

            Log.error(StringTable.mapOpenFailedPrefix + " " + mapDescriptor, exc);

            return false;
        }
    }

    /**
     * Builds a raster descriptor from the given bytes and opens it in the 2D view. A null
     * descriptor or any exception gives false.
     */
    @Override
    public boolean openMap(byte[] mapData) {

        try {
            RasterMapDescriptor mapDescriptor = RasterMapDescriptor.fromBytes(mapData);
            if (mapDescriptor != null) {
                return openMapInternal(mapDescriptor, null, MapView.MapType.MAP_TYPE_2D);
            }
        } catch (Exception mapEx) {
            Log.error(StringTable.mapOpenFailedPrefix, mapEx);
        }
        return false;
    }

    /**
     * Resets the current view and, when it is not 2D, closes it and makes mapView2d current,
     * moving the GPS listener the same way openMapInternal does. Needs currentMap set; both the
     * view and the controller are repainted.
     */
    @Override
    public void showMainMap() {

        currentMap.reset();
        if (currentMap.getType() != MapView.MapType.MAP_TYPE_2D) {
            currentMap.close();
            gpsManager.removeListener(mapController);
            currentMap = mapView2d;
            currentMap.activate();
            currentMap.init();
            gpsManager.addListener(mapController);
        }

        currentMap.repaint();

        mapController.repaint();
    }

    /**
     * The work is posted to the UI thread; synchronized only guards the posting. The main map is
     * shown first, then the user is asked if the request needs confirmation; OK builds and
     * prepares a MapUpdater and runs loadMaps in mode 2 with it as the loader callback.
     */
    @Override
    public synchronized void updateMaps(final fendelor.apps.common.MapUpdateRequest request) {

        DisplayManager.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                AppContext.getInstance().showMainMap();

                CommandListener ml = new CommandListener() {

                    @Override
                    public void commandAction(Command command, Displayable disp) {

                        DisplayManager.hideProgress();

                        if (command == Dialogs.OK_COMMAND) {

                            fendelor.map.update.MapUpdater theUpdater = fendelor.map.update.MapUpdater.create(AppContext.getInstance(), request);

                            theUpdater.prepare();

                            NavBrowser.this.loadMaps(2, null, true, theUpdater, true);
                        }
                    }
                };

                if (request != null && request.needsConfirmation()) {

                    Dialogs.ask(StringTable.question, StringTable.mapDataUpdateQuestion, ml);

                } else {

                    // Without confirmation the listener is called directly as if OK had been
                    // chosen, with no displayable.
                    ml.commandAction(Dialogs.OK_COMMAND, null);
                }
            }
        });
    }

    /**
     * Brings back the opened track and the last map from the application state, then the widget
     * layout. A failed track restore clears only the stored track; a failure after that sets
     * MapLoader.loadFailed and clears the stored last map, so it is not tried again.
     */
    private void restoreLastMap() {

        try {

            String lastOpenTrack = getApplicationState().mCurrentlyOpenedTrack;

            if (lastOpenTrack != null && lastOpenTrack.length() > 0) {
                try {
                    // A name containing ".pk" after its first character is a navigation track,
                    // identified by the name cut just after ".pk". Example: "r/a.pkx" has ".pk" at
                    // index 3, giving "r/a.pk". It is loaded only with valid info or
                    // License.isUnlocked(0); otherwise the opened track is cleared.
                    int pos = lastOpenTrack.indexOf(".pk");
                    if (pos > 0) {
                        final shared.onyx.track.nav.NavTrackInfo trackInfo = new shared.onyx.track.nav.NavTrackInfo(lastOpenTrack.substring(0, pos + 3), "");
                        if (trackInfo.isValid() || fendelor.apps.common.License.isUnlocked(0)) {

                            setOpenedTrack(Track.load(TrackContext.getInstance().create(false, true), lastOpenTrack));
                            openedTrack.setNavigationInfo(trackInfo.navigationInfo);

                        } else {
                            setOpenedTrack(null);
                        }
                    } else if (FileUtils.exists(lastOpenTrack)) {
                        setOpenedTrack(Track.load(TrackContext.getInstance().create(false, true), lastOpenTrack));
                    }
                } catch (Exception error) {
                    try {
                        getApplicationState().setCurrentlyOpenedTrack(null)
                                .save();
                    } catch (Exception ignore) {
                    }
                }
            }

            // The last map is found by its stored id and opened with the stored layer state as
            // destination; TRACK_OPENED fires only once that map is open.
            final ApplicationState.MapState mapState = AppContext.getInstance().getApplicationState().mLastOpenedMap;
            if (mapState != null) {

                MapDescriptor lastMap = RasterMapDescriptor.findById(mapState.mMapId);

                if (lastMap != null) {
                    openMapInternal(lastMap, mapState.getMapLayerState(), MapView.MapType.MAP_TYPE_FROM_DESCRIPTOR);

                    if (openedTrack != null) {
                        AppContext.fireEvent(AppEvents.TRACK_OPENED, openedTrack);
                    }
                }
            }

            DisplayManager.getInstance().getWidgets().restoreState(getApplicationState().mWidgetSystemState);

        } catch (Exception exc) {

            MapLoader.loadFailed = true;

            try {
                getApplicationState().clearLastMap().save();
            } catch (Exception ignore) {
            }

            Log.error("load last map failed!", exc);
        }
    }

    /**
     * Releases the background queue that the constructor held, letting all work posted during
     * startup run now.
     */
    private void releaseMapResources() {
        PlatformServices.getInstance().getMediaSession();
        backgroundTasks.release();
    }

    /**
     * Connects in a GPS-priority task so the caller does not block. On failure the stored flag is
     * set to false, so the next start does not reconnect, and an error is shown and logged.
     */
    @Override
    public void connectGps() {
        TaskScheduler.schedule(new Runnable() {

            @Override
            public void run() {
                try {
                    // Clearing the field makes any pending scheduleGpsTimeout task fail its
                    // identity check, so a timeout can no longer disconnect the new connection.
                    if (NavBrowser.this.gpsTimeoutTask != null) {
                        NavBrowser.this.gpsTimeoutTask = null;
                    }

                    NavBrowser.this.gpsManager.connect(1);
                    NavBrowser.this.mapController.gpsStatus.setActive(true);
                    if (!MapController.GPS_SOURCES.isActive(64)) {
                        MapController.GPS_SOURCES.activate(2);
                    }
                } catch (Exception connectError) {
                    try {
                        NavBrowser.this.getApplicationState().setGpsConnected(false)
                                .save();
                    } catch (Exception ignore) {
                    }

                    Dialogs.showMessage(StringTable.errorTitle, StringTable.gpsConnectFailed);

                    Log.error("reconnect to GPS failed!", connectError);
                }
            }
        }, SchedulerPriorities.GPS);
    }

    @Override
    public boolean isGpsActive() {
        return gpsManager != null && fendelor.location.GpsManager.STATE_OFF != gpsManager.getState();
    }

    /**
     * Only a fix or a network fix counts as running; a connected manager still without a fix does
     * not.
     */
    @Override
    public boolean isGpsRunning() {
        if (gpsManager == null)
            return false;
        int gpsState = gpsManager.getState();
        return fendelor.location.GpsManager.STATE_FIX == gpsState || fendelor.location.GpsManager.STATE_NETWORK_FIX == gpsState;
    }

    /**
     * Disconnects first; deactivating both sources and storing the false flag follow, and an
     * exception there is ignored.
     */
    @Override
    public void disconnectGps() {
        gpsManager.disconnect();
        try {
            MapController.GPS_SOURCES.deactivate(2);
            MapController.GPS_SOURCES.deactivate(64);
            getApplicationState().setGpsConnected(false).save();
        } catch (Exception ignore) {
        }
    }

    /**
     * Example: task A is scheduled, then task B; when A runs the field holds B, so A does nothing.
     * After connectGps sets the field to null, neither disconnects. After the 10000 delay the
     * current task disconnects only when no widget and no external source is connected.
     */
    @Override
    public void scheduleGpsTimeout() {
        gpsTimeoutTask = new TimerTask() {

            @Override
            public void run() {
                if (!MapController.GPS_SOURCES.isWidgetConnected() && !MapController.GPS_SOURCES.isExternalConnected()
                        && this == NavBrowser.this.gpsTimeoutTask) {
                    NavBrowser.this.disconnectGps();
                }
            }
        };
        TaskScheduler.schedule(gpsTimeoutTask, SchedulerPriorities.GPS, 10000);
    }

    @Override
    public final boolean isFullVersion() {
        return AppContext.isFullVersion();
    }

    /**
     * Does nothing before a view or the GPS manager exists. Re-adds the controller as listener,
     * which pauseApp may have removed, and reconnects when the stored state says GPS was on or the
     * manager asks to reconnect.
     */
    public void resumeGps() {

        if (currentMap == null || gpsManager == null)
            return;

        gpsManager.addListener(mapController);

        if (getApplicationState().mGpsConnected || gpsManager.shouldReconnect()) {
            connectGps();
        }
    }

    /**
     * Reconnects only when a controller exists, the source type is 2 and GPS is off. Unlike
     * connectGps it touches neither gpsTimeoutTask nor the GPS sources.
     */
    public void reconnectGps() {

        if (mapController != null && gpsManager != null
                && 2 == fendelor.location.GpsManager.getSourceType() && fendelor.location.GpsManager.STATE_OFF == gpsManager.getState()) {

            TaskScheduler.schedule(new Runnable() {

                @Override
                public void run() {
                    try {
                        NavBrowser.this.gpsManager.connect(1);
                        NavBrowser.this.mapController.gpsStatus.setActive(true);
                    } catch (Exception connectError) {
                        try {
                            NavBrowser.this.getApplicationState().setGpsConnected(false)
                                    .save();
                        } catch (Exception ignore) {
                        }

                        Dialogs.showMessage(StringTable.errorTitle, StringTable.gpsConnectFailed);

                        Log.error("reconnect to GPS failed!", connectError);
                    }
                }
            }, SchedulerPriorities.GPS);

        }
    }

    /**
     * Registers the data folder and device id settings and the storage-related settings of other
     * modules, once per instance.
     */
    private void registerStorageProperties() {

        startupStep = 301;

        if (storagePropertiesRegistered)
            return;

        // Data folder setting. Its listener normalizes the value: an empty value clears maps_hash,
        // so checkVersionAndMaps no longer finds a nonzero hash; a folder not named navbr gets a
        // navbr/ subfolder created and stored; a navbr folder without a trailing slash gets one.
        // Example: /sdcard/data becomes /sdcard/data/navbr/ and /sdcard/navbr becomes
        // /sdcard/navbr/.
        Settings.getInstance().register("app", "", new PropertyDescriptor(2048, 1, 28, StringTable.dataFolderSetting, StringTable.dataFolderHelp, PropertyDescriptor.NO_HINT, new PropertyListener() {

            @Override
            public void propertyChanged(String key) {

                String value = Settings.getInstance().getString(key);

                if (value.trim().length() < 1) {
                    Settings.getInstance().setString("maps_hash", "");
                    return;
                }

                // the data directory always ends in a "navbr/" folder
                if (!FileUtils.getFileName(value).equals("navbr")) {
                    String path = StringUtils.appendPath(value, "navbr/");
                    FileUtils.createDirs(path);
                    Settings.getInstance().setString(key, path);
                } else if (!value.endsWith("/")) {
                    String path = value + "/";
                    Settings.getInstance().setString(key, path);
                }
            }
        }).setDefaultProvider(StorageSetup.INSTANCE.createDefaultProvider(directories)));

        // Device id setting: the default comes from the platform, and each change enables or
        // disables it there and refreshes licensing.
        Settings.getInstance().register("deviceId",
                Platform.INSTANCE.isDeviceIdEnabled() ? "true" : "false",
                new PropertyDescriptor(2048, 2, 34, StringTable.useDeviceId, StringTable.useDeviceIdHelp, PropertyDescriptor.NO_HINT, new PropertyListener() {

                    @Override
                    public void propertyChanged(String key) {

                        if ("true".equals(Settings.getInstance().getString(key))) {
                            Platform.INSTANCE.enableDeviceId();
                        } else {
                            Platform.INSTANCE.disableDeviceId();
                        }

                        fendelor.apps.common.Licensing.refresh();
                    }
                }));

        startupStep = 302;

        fendelor.track.TrackGuiApp.registerProperties();

        startupStep = 303;

        fendelor.gpsdevices.GpsDevices.registerProperties();

        startupStep = 304;

        startupStep = 305;

        fendelor.mapindex.MapIndex.registerProperties();

        startupStep = 306;

        storagePropertiesRegistered = true;

        startupStep = 307;
    }

    /**
     * Registers the remaining settings, sets instance, opens the log files and builds the GPS
     * manager, map controller, preferences and views, then NMS where supported. Errors propagate
     * to startApplication, which reports them with startupStep; only the NMS setup catches its
     * own.
     */
    public void initPimAndMaps()
            throws Exception {

        startupStep = 100;

        Settings.getInstance().register("use PIM", "true", new PropertyDescriptor(32, 2, 2, StringTable.useContacts, StringTable.useContactsHelp, PropertyDescriptor.NO_HINT, Settings.DEFAULT_LISTENER));
        Settings.getInstance().register("sync PIM", "false", new PropertyDescriptor(32, 2, 2, StringTable.syncContacts, StringTable.syncContactsHelp, PropertyDescriptor.NO_HINT, instance));

        // The default for turning GPS off in the background comes from a feature flag; pauseApp
        // reads this setting.
        String bg = fendelor.apps.common.Features.isEnabled(9) ? "true" : "false";
        Settings.getInstance().register("gps deactivate background", bg, new PropertyDescriptor(8, 2, 2, StringTable.gpsOffInBackground, StringTable.gpsOffInBackgroundHelp));

        startupStep = 103;

        Settings.getInstance().register("Nmea Log", "", new PropertyDescriptor(8, 2, 0, StringTable.nmeaLog, StringTable.nmeaLogHelp,
                PropertyDescriptor.NO_HINT, nmeaLogListener));

        startupStep = 104;
        // Read once here and passed to NmsContact.start below.
        boolean usePim = "true".equals(Settings.getInstance().getString("use PIM"));

        // Set before the log paths are used, since nmeaLogListener reaches directories through
        // instance.
        instance = this;

        startupStep = 106;

        Log.setLogFile(directories.getRootPath() + "navlog.txt");

        startupStep = 107;
        nmeaLogListener.propertyChanged("Nmea Log");

        startupStep = 109;
        gpsManager = fendelor.location.GpsManager.getInstance();

        startupStep = 110;

        startupStep = 111;

        registerStorageProperties();

        startupStep = 112;

        DisplayManager.getTheme().load();

        startupStep = 113;

        // The controller asks for a map loader through showMapLoader, which runs loadMaps in mode
        // 0 without an end action.
        mapController = new MapController() {

            @Override
            public void requestMapLoader(ResultListener<MapLoader> callback) {
                NavBrowser.instance.showMapLoader(callback, false);
            }
        };

        startupStep = 213;

        mapPreferences = new app.map.MapPreferences(this, Settings.getInstance());
        fendelor.track.display.PositionDisplay.setSource(getPositionSource());

        // The 2D view is always built and becomes current; the controller gets it before its own
        // init, and the view is initialized last.
        mapView2d = new port.map2d.RasterMapView(mapController);

        startupStep = 214;
        currentMap = mapView2d;

        startupStep = 215;
        mapController.setMap(currentMap, false);

        startupStep = 216;
        mapController.init();

        startupStep = 217;
        currentMap.init();

        startupStep = 114;

        initTrackGuiSettings();

        if (fendelor.apps.common.Features.getInstance().supports3d) {

            alternativeMapView = new app.map.AlternativeMapView(mapController) {
            };

            // The 3D view gets a callback that closes the opened track.
            mapView3d = port.map3d.Map3dFactory.create(mapController, new Runnable() {

                @Override
                public void run() {
                    NavBrowser.this.closeTrack();
                }
            });

        } else {
            Log.warn("3D not supported!");
        }

        startupStep = 116;

        startupStep = 117;

        if (isNmsSupported()) {

            startupStep = 120;

            String nmsPath = AppContext.getInstance().getInternalPath("nms");

            try {
                if (Platform.INSTANCE.supportsNms()) {
                    dispatchToServices(nmsPath);

                    nmsManager = new fendelor.nms.NmsManager(this) {
                    };

                    startupStep = 121;

                    // NMS map screen callbacks. openLocation saves the contact as a location and,
                    // once it is added, focuses it if its map is still open; it returns false when
                    // the target map is already open and otherwise opens that map in 2D at the
                    // contact's position.
                    new fendelor.nms.NmsMapScreen() {

                        @Override
                        public void onBack() {
                            NavBrowser.this.mapController.refresh();

                            DisplayManager.getInstance().show(NavBrowser.this.mapController.getScreen());
                        }

                        @Override
                        public boolean openLocation(final MapDescriptor map, final fendelor.nms.NmsContact location) {

                            GeoPoint ti = location.getPosition();
                            if (ti != null) {
                                shared.onyx.location.LocationRecord rec = new shared.onyx.location.LocationRecord(location.getName(),
                                        shared.onyx.location.categories.LocationCategories.getInstance().defaultCategory.getId(), ti);

                                final GeoPoint id = rec.getLocation().getPoint();

                                fendelor.locations.LocationDatabase.getInstance().add(rec, new Runnable() {

                                    @Override
                                    public void run() {
                                        if (map == NavBrowser.this.currentMap.getOpenedMap()) {
                                            NavBrowser.this.currentMap.focus(fendelor.apps.common.FocusMode.NMS_LOCATION, id);
                                        }
                                    }
                                });
                            }

                            if (map == NavBrowser.this.currentMap.getOpenedMap()) {
                                return false;
                            }

                            return NavBrowser.instance.openMap(map, MapPosition.create(ti), MapView.MapType.MAP_TYPE_2D);
                        }

                        @Override
                        public MapDescriptor getCurrentMap() {
                            return NavBrowser.this.currentMap.getOpenedMap();
                        }
                    };

                    startupStep = 122;

                    fendelor.nms.NmsContact.start(usePim);
                }

            } catch (Exception err) {
                Log.error("NMS Err", err);
            }
        }

        startupStep = 123;
    }

    /**
     * Only turning "sync PIM" on does anything: contacts sync in the background, then the setting
     * is set back to false, so it acts as a one-shot trigger. On success an open properties menu
     * is refreshed; otherwise the error is shown.
     */
    @Override
    public void propertyChanged(final String notifierId) {
        if (notifierId.equals("sync PIM") && Settings.getInstance().getBoolean(notifierId)) {

            TaskScheduler.execute(new BackgroundTask() {

                @Override
                public void doInBackground() {
                    fendelor.nms.NmsContact.syncPim(true);
                }

                @Override
                public void onFinished() {
                    try {
                        Settings.getInstance().setString(notifierId, "false");
                    } catch (Exception exc) {
                        error = exc;
                    }

                    if (error == null) {
                        Displayable current = DisplayManager.getInstance().getCurrent();
                        if (current instanceof PropertiesMenu) {
                            ((PropertiesMenu) current).refresh(32);
                        }
                    } else {
                        Log.errorDialog("PIM Error!", error);
                    }
                }
            });
        }
    }

    /**
     * Called on start and on every return to the foreground. A GPS pause from pauseApp is undone
     * first; while the splash shows, nothing else happens. Otherwise startup or resume runs
     * directly, except on a first start whose splash is not shown yet, where the splash restarts
     * and its onFinished continues startup. The view resumes and an active media session stops.
     */
    @Override
    protected void startApp() {

        if (gpsPausedInBackground) {
            TaskScheduler.schedule(new Runnable() {

                @Override
                public void run() {

                    try {

                        // Asks for updates again and puts back the follow mode saved by pauseApp;
                        // any failure is ignored.
                        NavBrowser.this.gpsManager.requestUpdates(2, 6);

                        MapPosition dest = NavBrowser.this.currentMap.getMapPosition();
                        dest.followPosition = NavBrowser.this.savedFollowMode;
                        NavBrowser.this.currentMap.setMapPosition(dest);

                    } catch (Exception ignore) {
                    }
                }
            }, SchedulerPriorities.GPS);

            // Cleared right away, before the task runs, so a second resume does not schedule it
            // again.
            gpsPausedInBackground = false;
        }

        if (splashShowing)
            return;

        if (splashScreen == null || splashScreen.isShown() || !firstStart) {
            startOrResume();
        } else {
            if (!Platform.INSTANCE.isEmbedded()) {
                splashScreen.restart();
            }
        }

        if (currentMap != null)
            currentMap.resume();

        if (PlatformServices.getInstance().getMediaSession() != null && PlatformServices.getInstance().getMediaSession().isActive())
            PlatformServices.getInstance().getMediaSession().stop();
    }

    /**
     * storageOk comes from checkNativeStart. A stored initApp error or unavailable storage shows
     * an error and returns false, so the splash's onFinished does not continue startup.
     */
    protected boolean checkStartup() {

        errorBuffer = new StringBuffer();

        storageOk = checkNativeStart(errorBuffer);
        startupStep = 6;

        if (startupError != null) {

            Dialogs.showError(StringTable.errorTitle, StringTable.startupStepFailed + " " + startupStep + " " + startupError, false);

            return false;
        }

        startupStep = 124;

        if (!storageOk) {

            Dialogs.showError(StringTable.errorTitle, StringTable.storageUnavailable, false);

            return false;
        }

        startupStep = 125;

        return true;
    }

    /**
     * The first start runs initDirectories, which leads on to checkVersionAndMaps and
     * startApplication; later calls show the map screen if nothing is displayed and resume GPS.
     */
    private void startOrResume() {

        // releaseAll drops the DisplayManager when the splash finishes, so it is built again here.
        if (DisplayManager.getInstance() == null) {
            display = Display.getDisplay(this);
            DisplayManager.init(display);
        }

        if (firstStart) {
            firstStart = false;

            initDirectories(false, false, null);

        } else {

            if (DisplayManager.getInstance().getCurrent() == null && mapController != null) {
                DisplayManager.getInstance().show(mapController.getScreen());
            }

            try {
                resumeGps();
            } catch (Exception gpsError) {
                Log.error(" GPSStart_err:", gpsError);
            }
        }
    }

    /**
     * Returns false when startup must wait for a storage choice; the choice then carries on
     * through showStorageDialogs and initDirectories. A non-empty root path asks for access first,
     * then shows the dialogs with privatePath true; an empty one shows them at once with false.
     * Embedded platforms, and any exception (shown in a dialog), return true.
     */
    private boolean checkStorage(final AppDirectories dirs) {

        try {

            if (Platform.INSTANCE.isEmbedded())
                return true;

            if (!Storage.isAvailable(dirs.getRootPath())) {

                if (!StringUtils.isEmpty(dirs.getRootPath())) {
                    StorageSetup.INSTANCE.requestAccess(new shared.onyx.app.Action() {

                        @Override
                        public void execute() {
                            NavBrowser.this.showStorageDialogs(dirs, true);
                        }
                    });
                } else {

                    showStorageDialogs(dirs, false);
                }

                return false;
            }
        } catch (Exception error) {
            Dialogs.showException("requestShowStorageDialogs", error);
        }

        return true;
    }

    /**
     * onSelected: no private part quits without keeping state; an SD card with a non-writable
     * private path shows a message and stops there; otherwise initDirectories runs again with the
     * chosen private part.
     */
    private void showStorageDialogs(final AppDirectories dirs, final boolean privatePath) {

        try {

            StorageSetup.INSTANCE.select(dirs, !privatePath, new StorageSelectionListener() {

                @Override
                public void onSelected(fendelor.core.StorageLocation sdCard, fendelor.core.StorageLocation privatePart) {

                    if (privatePart == null) {
                        AppContext.getInstance().quit(false);
                    } else if (sdCard != null && !FileUtils.isWritable(privatePart.getPath())) {
                        StorageSetup.INSTANCE.showNotWritable(dirs, sdCard.name, privatePart.getPath());
                    } else {
                        NavBrowser.this.initDirectories(false, false, privatePart);
                    }

                }
            });

        } catch (Exception dirError) {

            Dialogs.showException("showStorageDialogs", dirError);
        }
    }

    /**
     * The free-space check runs only when privatePath is false. A failure to read free
     * space counts as enough space. "Continue" retries initDirectories with selectedPath set to
     * true, and that retry skips this check, so the warning appears at most once. Any other answer
     * quits.
     */
    private boolean checkFreeSpace(boolean privatePath) {

        boolean sdCardFail;

        if (!privatePath) {

            try {
                // warn when less than about 32 MB are free
                sdCardFail = onyx.storage.DiskSpace.getFreeBytes(directories.getRootPath()) < 32000000L;
            } catch (Throwable ignore) {
                sdCardFail = false;
            }
        } else {
            sdCardFail = false;
        }

        // The alert waits forever; returning false stops initDirectories until the user answers.
        if (sdCardFail) {

            Alert mapDirError = new Alert(StringTable.lowStorageTitle,
                    StringTable.lowStorageText, null, javax.microedition.a.AlertType.WARNING);

            mapDirError.addCommand(new Command(StringTable.exit, 7, 1));
            mapDirError.addCommand(new Command(StringTable.continueLabel, 8, 2));
            mapDirError.setCommandListener(new CommandListener() {

                @Override
                public void commandAction(Command command, Displayable disp) {
                    if (command.getCommandType() == 7) {
                        AppContext.getInstance().quit(false);
                    } else {
                        NavBrowser.this.initDirectories(false, true, null);
                    }
                }
            });

            mapDirError.setTimeout(Alert.FOREVER);

            DisplayManager.getInstance().showAlert(mapDirError, DisplayManager.getInstance().getCurrent());

            return false;
        }
        return true;
    }

    private fendelor.apps.navBrowser.upgrade.settings.SettingsUpgrader getSettingsUpgrader() {
        if (settingsUpgrader == null) {
            settingsUpgrader = new fendelor.apps.navBrowser.upgrade.settings.SettingsUpgrader(this, Settings.getInstance());
        }
        return settingsUpgrader;
    }

    private fendelor.apps.navBrowser.files.setup.FileInstaller getFileInstaller() {
        if (fileInstaller == null) {
            fileInstaller = new fendelor.apps.navBrowser.files.setup.FileInstaller();
        }
        return fileInstaller;
    }

    /**
     * Updates the saved version and update count, upgrades settings on a major step, installs
     * files, then starts the app. A nonzero maps_hash with no major change restores the last map
     * and tracks; otherwise startup runs without restoring and the map loader opens, after a
     * rating form in the full version.
     */
    private void checkVersionAndMaps() {

        boolean versionChanged = false;
        boolean updated = false;
        boolean showMapLoader = true;
        try {
            fendelor.core.Version currentVersion = new fendelor.core.Version("3.5.0");
            fendelor.core.Version savedVersion = new fendelor.core.Version(Settings.getInstance().getString("version"));

            // Example: a saved version that is older by a major step raises update from 2 to 3,
            // upgrades settings and sets versionChanged, which later forces the loader path; a
            // minor step only counts as updated. The version event is posted to the background
            // queue, so it fires only once that queue is released.
            if (savedVersion.isOlderThan(currentVersion)) {
                updated = true;
                Settings.getInstance().setString("version", "3.5.0");
                int updateCount = getUpdateCount() + 1;
                Settings.getInstance().setString("update", String.valueOf(updateCount));
                if (savedVersion.isMajorUpgrade(currentVersion)) {
                    getSettingsUpgrader().upgrade(savedVersion, currentVersion);
                    versionChanged = true;
                }
                this.versionChangedEvent = new fendelor.apps.common.events.VersionChangedEvent(savedVersion, currentVersion);
                postBackground(
                        new Runnable() {

                            @Override
                            public void run() {
                                AppContext.fireEvent(NavBrowser.this.versionChangedEvent, null);
                            }
                        },
                        TaskQueue.DEFAULT);
            }

            // Runs on every start, not only after an update.
            getFileInstaller().install(AppContext.getInstance());

        } catch (Exception exc) {
            Log.error("checkVersionVoring" + exc.getMessage(), exc);
        }
        if (versionChanged) {
            fendelor.apps.common.License.onUpdated();
        }

        // A missing or unreadable hash is shown and taken as 0, which sends startup down the map
        // loader path.
        int mapsHash;
        try {
            mapsHash = Settings.getInstance()
                    .getInt("maps_hash");
        } catch (Exception e) {
            Dialogs.showException("getPropertyInt(PROPERTY_MAPS_HASH)", e);
            mapsHash = 0;
        }

        // Known maps and no major change: restore, release the queue and, in the full version,
        // show the rating form when the app was updated or a rating is due after more than two
        // updates. Example: updated with updateCount 1 shows the form without the rating; not
        // updated, updateCount 3 and a due rating shows it with the rating.
        if (!versionChanged && mapsHash != 0) {
            startApplication(true);

            backgroundTasks.release();

            if (AppContext.isFullVersion()) {
                try {
                    int updateCount = getUpdateCount();
                    final boolean showRating = RatingForm.shouldShowRating(updated) && updateCount > 2;
                    if (updated || showRating) {
                        TaskScheduler.execute(new BackgroundTask() {

                            @Override
                            public void onFinished() {
                                DisplayManager.getInstance().show(new RatingForm(showRating));
                            }
                        });
                    }
                } catch (Exception e) {
                    Log.error("Voting Dialog failed " + e.getMessage(), e);
                }
            }

        } else {

            startApplication(false);

            // In the full version with known maps, the loader opens only when the rating form
            // closes, with backgroundTasks as its end action. If building the form failed, the
            // loader opens at once; if the form was built but scheduling it failed, no loader
            // opens.
            if (AppContext.isFullVersion() && mapsHash != 0) {

                boolean formCreated = false;
                try {

                    final RatingForm form = new RatingForm(false) {

                        @Override
                        public void onClosed() {
                            NavBrowser.this.loadMaps(2, NavBrowser.backgroundTasks, true, null, true);
                        }
                    };
                    formCreated = true;

                    TaskScheduler.execute(new BackgroundTask() {

                        @Override
                        public void onFinished() {
                            DisplayManager.getInstance().show(form);
                        }
                    });

                    showMapLoader = false;

                } catch (Exception e) {
                    Log.error("checkVersionVoring(2)" + e.getMessage(), e);
                    showMapLoader = !formCreated;
                }
            }
            // Reached with the loader still wanted when the hash is 0 or in the demo version.
            if (showMapLoader) {
                loadMaps(2, backgroundTasks, true, null, true);
            }
        }
    }

    /**
     * The Exit command (type 7) quits without keeping state; Retry runs initDirectories again with
     * checkSdCard set.
     */
    private void showMapDirError() {

        Alert mapDirError = new Alert(StringTable.dataFolderTitle, StringTable.dataFolderCreateFailed, null, javax.microedition.a.AlertType.WARNING);
        mapDirError.addCommand(new Command(StringTable.exit, 7, 1));
        mapDirError.addCommand(new Command(StringTable.retry, 8, 2));
        mapDirError.setCommandListener(new CommandListener() {

            @Override
            public void commandAction(Command command, Displayable disp) {
                if (command.getCommandType() == 7) {
                    AppContext.getInstance().quit(false);
                } else {
                    NavBrowser.this.initDirectories(true, false, null);
                }
            }
        });

        mapDirError.setTimeout(Alert.FOREVER);

        DisplayManager.getInstance().showAlert(mapDirError, DisplayManager.getInstance().getCurrent());
    }

    /**
     * Picks or creates the directories, checks storage and free space, then runs
     * checkVersionAndMaps and queues the cleanup. The storage and space checks can stop here and
     * resume later through dialog callbacks that call this again. A failed prepare shows the data
     * folder alert; any Throwable is shown as an exception.
     */
    protected void initDirectories(boolean checkSdCard, boolean selectedPath, fendelor.core.StorageLocation privatePart) {
        try {

            if (Storage.getDirectories() == null) {
                directories = new AppDirectories();
                if (!checkStorage(directories)) {
                    return;
                }
            } else {
                directories = Storage.getDirectories();
            }

            if (directories.prepare(checkSdCard, privatePart)) {

                if (!checkFreeSpace(selectedPath))
                    return;

                checkVersionAndMaps();

                // Cleanup goes to backgroundTasks and runs whenever that queue is released.
                postBackground(new Runnable() {

                    @Override
                    public void run() {
                        fendelor.maintenance.Cleanup.run();
                    }
                }, TaskQueue.DEFAULT);

            } else {
                showMapDirError();
            }
        } catch (Throwable error) {
            Dialogs.showException("initDir", error);
        }
    }

    /**
     * Android only: writes a .nomedia file into the app data folder if none exists; by Android
     * convention that keeps media scanners from indexing the folder.
     */
    public void createNoMediaFile() {

        if (Platform.INSTANCE.isAndroid()) {

            String routePath = AppContext.getInstance().getDataPath("app") + ".nomedia";
            if (!Storage.exists(routePath)) {

                new FileUtils(routePath, 3) {

                    @Override
                    protected void process(InputStream is, OutputStream os, Object param) {
                        try {
                            OutputStreamWriter writer = new OutputStreamWriter(os);
                            writer.write("nomedia");
                            writer.flush();
                        } catch (Throwable error) {
                            // process cannot declare checked exceptions, so any failure leaves
                            // through sneakyThrow instead of being swallowed.
                            throw sneakyThrow(error);
                        }
                    }

                    // rethrows checked exceptions without declaring them
                    @SuppressWarnings("unchecked")
                    private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
                        // Generic casts are erased, so this throws the original Throwable
                        // unchanged; the RuntimeException return type only lets the caller write
                        // throw.
                        throw (T) thrown;
                    }
                }.execute();
            }
        }
    }

    /**
     * Runs the main startup once directories and version are settled: initPimAndMaps first, then
     * the state persistor, data migration, map index, license check, an optional restore, the
     * background queue release, menus and features. Any Throwable shows an error with startupStep
     * and returns before the final screen switch.
     */
    protected void startApplication(boolean restoreTrack) {
        try {

            initPimAndMaps();

            startupStep = 127;

            String appStatePath = FileUtils.joinPath(AppContext.getInstance().getDataPath("app"), "app.state");
            appStatePersistor = new shared.onyx.app.ObjectPersistor(appStatePath);
            DataMigration.run();

            startupStep = 130;

            fendelor.mapindex.MapIndex.getInstance().load();
            // A bundled map path, if the feature set has one, is added as an extra index source.
            if (fendelor.apps.common.Features.getInstance().getBundledMapPath() != null) {
                fendelor.mapindex.MapIndex.getInstance().addSource(fendelor.apps.common.Features.getInstance().getBundledMapPath(),
                        fendelor.apps.common.Features.getInstance().getBundledMapName());
            }

            fendelor.apps.common.License.verify();

            AppContext.setLegacyMode(false);
            startupStep = 152;

            // Only the restore path brings back the opened track and last map and reconnects GPS.
            if (restoreTrack) {
                restoreLastMap();
                resumeGps();
            }

            releaseMapResources();

            fendelor.locations.LocationSync.start();

            startupStep = 153;

            fendelor.menu.MainMenu.init(this);
            initFeatures(onyx.model.ModelRegistry.getHost());

            DisplayManager.getInstance().show(mapController.getScreen());

            try {

                if (nmsManager != null) {
                    nmsManager.start();
                }
            } catch (Exception exc) {
                Log.error("Start NMS Manager failed.", exc);
            }

            // Recording is restored whether or not restoreTrack is set. With "new track at start"
            // a new file named after the last one is started; otherwise the last file is loaded
            // and appended to when it has points. A loaded track with no points is not resumed,
            // and failures are ignored.
            boolean nothingRestored = true;
            if (recordingTrack == null) {

                String lastTrack = getApplicationState().mCurrentlyRecordingTrack;

                if (lastTrack != null && lastTrack.length() > 0) {
                    Track theTrack = null;
                    boolean restored = false;
                    try {

                        boolean createNew = Settings.getInstance().getBoolean("new track at start");

                        if (createNew) {

                            String filename = TrackUtil.nextRecordingFile(lastTrack);
                            if (filename != null) {
                                theTrack = new Track(TrackContext.getInstance().create(true, false), filename);
                            }
                        } else {
                            theTrack = Track.load(TrackContext.getInstance().create(true, false), lastTrack);
                        }

                        if (theTrack != null) {
                            int trackLength = theTrack.getTrackPointCount();
                            if (!createNew && trackLength > 0)
                                theTrack.setAppend(true);

                            if (createNew || trackLength > 0) {
                                startRecording(theTrack, false);
                                restored = true;
                            }
                        }
                    } catch (Exception ignore) {
                    }

                    if (restored) {
                        try {
                            if (mapController != null) {
                                mapController.restoreRecordingTrack(theTrack);
                            }
                        } catch (Exception ignore) {
                        }
                        nothingRestored = false;
                    }
                }
            }

            // With nothing restored, stopTrackRecording still runs: finishRecording starts a
            // pending track, so positions are collected even before the user records.
            if (nothingRestored) {
                stopTrackRecording();
            }

            createNoMediaFile();

        } catch (Throwable err) {
            Dialogs.showError(StringTable.errorTitle, StringTable.startupFailed + " " + err.getMessage() + " (errId:" + startupStep + ")" + err, false);
            Log.error(StringTable.startupFailed + " errId:" + startupStep, err);
            err.printStackTrace();
            return;
        }

        // The map screen is shown again unless NMS has put its own screen up meanwhile.
        if (!(DisplayManager.getInstance().getCurrent() instanceof fendelor.nms.NmsMapScreen)) {
            DisplayManager.getInstance().show(mapController.getScreen());
        }

    }

    /**
     * Clears the opened track through setOpenedTrack, fires TRACK_CLOSED and removes the track
     * from each active view, and on the 2D and 3D views also the shown point.
     */
    @Override
    public synchronized void closeTrack() {

        setOpenedTrack(null);
        AppContext.fireEvent(AppEvents.TRACK_CLOSED, openedTrack);

        if (alternativeMapView != null && alternativeMapView.isActive()) {
            alternativeMapView.showTrack(null);
        }

        if (mapView3d != null && mapView3d.isActive()) {
            mapView3d.showTrack(null);
            mapView3d.showPoint(null, false);
        }

        if (mapView2d != null && mapView2d.isActive()) {
            mapView2d.showTrack(null);
            mapView2d.showPoint(null, false);
        }
    }

    @Override
    public void openTrackGui() {
        try {
            getTrackGuiApp().open();
        } catch (Exception e) {
            Log.error("openTrackGuiApp", e);
        }
    }

    @Override
    public void openTrackDetails() {
        try {
            getTrackGuiApp().openDetails();
        } catch (Exception e) {
            e.printStackTrace();
            Log.error("openTrackGuiApp", e);
        }
    }

    @Override
    public void reopenTrackGui() {
        try {
            getTrackGuiApp().reopen();
        } catch (Exception e) {
            Log.error("reopenTrackGuiApp", e);
        }
    }

    /**
     * Posts to the shared backgroundTasks queue; work posted before startup releases it waits.
     */
    public static void postBackground(Runnable runnable, SchedulerPriorities priority) {
        backgroundTasks.post(runnable, priority);
    }

    @Override
    public void post(Runnable runnable, SchedulerPriorities priority) {
        postBackground(runnable, priority);
    }

    /**
     * Opens a track on the current view. It refuses while route tracking is active, and null
     * clears the shown track. Navigation tracks are drawn only with valid info or
     * License.isUnlocked(0), else they take the view's navigation settings; plain tracks are
     * always drawn. Both add a search history entry, and a navigation track can start guidance at
     * once.
     */
    @Override
    public void openTrack(Track track, boolean startImmediately, fendelor.apps.common.StartMode startMode)
            throws Exception {
        if (routeTracker != null && routeTracker.isActive()) {
            Dialogs.showMessage(StringTable.errorTitle, StringTable.noTrackDuringGuidance);
            return;
        }

        setOpenedTrack(track);

        if (track == null) {
            currentMap.showTrack(null);
            return;
        }

        // The focus point is track.startPoint if set, else the first track point, else the first
        // waypoint, else null. startPoint is then cleared, so a point set by openTrackOnMap is
        // used only once.
        TrackPoint playPos = track.startPoint != null ? track.startPoint
                : track.getTrackPointCount() > 0 ? track.getTrackPoint(0)
                : track.getWaypointCount() > 0 ? track.getWaypoint(0) : null;

        track.startPoint = null;

        track.setUnits(shared.onyx.units.UnitSettings.getInstance());
        String navFileName = TrackUtil.getNavigationFile(track);

        if (navFileName != null) {
            try {
                shared.onyx.track.nav.NavTrackInfo trackInfo = new shared.onyx.track.nav.NavTrackInfo(track.getNavigationData());
                boolean createNavTrack = trackInfo.isValid() || fendelor.apps.common.License.isUnlocked(0);

                if (createNavTrack) {
                    currentMap.showTrack(openedTrack);
                } else {
                    openedTrack.setNavigationInfo(currentMap.getNavigationSettings());
                }

                AppContext.getInstance().getSearchHistory().add(new fendelor.history.NavTrackHistoryItem(trackInfo.id));

                if (startImmediately) {
                    fendelor.dialogs.navigation.NavigationStarter.start(navFileName, 0,
                            fendelor.track.nav.RouteData.encode(track.routeInfo, false),
                            fendelor.track.nav.RouteData.encodeDestination(track.routeInfo));
                }
            } catch (Exception idError) {
                Log.error(StringTable.navigationStartFailed, idError);
            }
        } else {

            currentMap.showTrack(openedTrack);

            if (track.getFileName() != null) {
                AppContext.getInstance().getSearchHistory().add(new fendelor.history.TrackHistoryItem(track.getFileName()));
            }
        }

        // Only start modes that center on the start move the view.
        if (startMode != null && startMode.centersOnStart()) {

            currentMap.focus(fendelor.apps.common.FocusMode.TRACK_START, playPos);
        }

        AppContext.fireEvent(AppEvents.TRACK_OPENED, track);

        // A track with no points and one waypoint is a plain destination, as setDestination
        // builds: that waypoint becomes the target and is shown.
        if (track != null && track.getTrackPointCount() == 0 && track.getWaypointCount() == 1) {
            TrackPoint destPoint = track.getWaypoint(0);
            track.setTarget(destPoint);
            currentMap.showPoint(destPoint, true);
        }

        fendelor.rating.Statistics.getInstance().tracksOpened++;
    }

    /**
     * Finds a map that covers the track's bounds, starting from the current map. When found, a
     * background task picks the start point, opens that map in 2D if it is not already current and
     * opens the track; errors from that task are shown. No map only hides the progress indicator.
     */
    @Override
    public void openTrackOnMap(final Track track, final boolean startNavigation, final fendelor.apps.common.StartMode startMode) {


        new app.map.MapLayerListener() {

            @Override
            public void onMapFound(int direction, final MapDescriptor map) {
                try {
                    if (map != null) {

                        TaskScheduler.execute(new BackgroundTask() {

                            @Override
                            public void doInBackground() throws Exception {
                                DisplayManager.setProgress(true, StringTable.searchingMatchingMap);
                                GeoPoint ti;
                                // The map's start point wins over the track's first point; only a
                                // TrackPoint is kept as track.startPoint, which openTrack then
                                // uses as focus.
                                if (map.startPoint == null) {
                                    ti = track.getTrackPoint(0);
                                } else {
                                    ti = map.startPoint;
                                }
                                if (ti instanceof TrackPoint) {
                                    track.startPoint = (TrackPoint) ti;
                                }

                                if (NavBrowser.instance.currentMap.getCurrentMap() != map) {
                                    NavBrowser.this.openMap(map, MapPosition.create(ti), MapView.MapType.MAP_TYPE_2D);
                                }

                                NavBrowser.this.openTrack(track, startNavigation, startMode);
                            }

                            @Override
                            public void onFinished() {
                                DisplayManager.setProgress(false, StringTable.searchingMatchingMap);
                                if (error != null) {
                                    error.printStackTrace();
                                    Log.errorDialog(StringTable.noMapForTrack, error);
                                }
                            }
                        });

                    } else {
                        hideProgress();
                    }

                } catch (Exception theError) {
                    Log.errorDialog(StringTable.noMapForTrack, theError);
                }
            }

            public void hideProgress() {
                DisplayManager.hideProgress();
            }
        }.find(track.getPoints().getBounds(), instance.currentMap.getCurrentMap());
    }

    @Override
    public Track getOpenedTrack() {
        return openedTrack;
    }

    /**
     * Every change of openedTrack goes through here so the track and route layers redraw; it needs
     * AppContext and its layer manager to exist.
     */
    private void setOpenedTrack(Track track) {
        openedTrack = track;
        AppContext.getInstance().getLayerManager().getTrackLayer().refresh();
        AppContext.getInstance().getLayerManager().getRouteLayer().refresh();
    }

    @Override
    public Track getPendingTrack() {
        return pendingTrack;
    }

    @Override
    public Track getRecordingTrack() {
        return recordingTrack;
    }

    /** The feature modules add their menu entries and actions through the host. */
    private static void initFeatures(AppHost host) {
        fendelor.toursearch.TrackSearch.init(host);
        fendelor.commands.AppCommands.init(host);
        fendelor.ftp.FtpFeature.init(host);
        fendelor.download.DownloadFeature.init(host);
        // Only the last two modules are guarded: a failure in one of the first four propagates to
        // startApplication's catch and stops startup.
        try {
            fendelor.navstart.StartNavigation.start(host);
        } catch (Exception e) {
            Log.error("StartNavigation.start", e);
        }
        try {
            fendelor.overlay.OverlayFeature.init(host);
        } catch (Exception e) {
            Log.error("OverlayFeature.init", e);
        }
    }

    /** The track the menus act on: the recording one, else the opened one; null for none. */
    public Track getCurrentTrack() {
        return recordingTrack != null ? recordingTrack : openedTrack;
    }

    /** The map menu (map list, layers, POI, map settings). */
    public void showMapOptions() {
        mapController.startNavigation();
    }

    public void showTrackOptions() {
        openTrackGui();
    }

    /** Leaves an error dialog: back to the map when it may be shown, else the app quits. */
    public void exit(boolean showMap) {
        if (showMap && mapController != null) {
            showMainMap();
        } else {
            quit(false);
        }
    }

    /** Runs the work on the given thread (MAIN: the UI thread). */
    public static void runOnThread(Runnable work, shared.onyx.app.Threads thread) {
        // The thread argument is not used; the work always goes to DisplayManager.runOnUiThread.
        DisplayManager.runOnUiThread(work);
    }

    /**
     * Makes track the recording track and attaches a TrackRecorder to it. With
     * waitPendingRecording the pending track's points are merged into track first, so positions
     * gathered before recording started are kept. An older recording is finished, without a new
     * pending track, only when the new track has a file. The record button is disabled for a filed
     * track and enabled for a file-less one such as the pending track.
     */
    @Override
    public void startRecording(Track track, boolean waitPendingRecording) {

        if (waitPendingRecording && pendingTrack != null) {
            TrackUtil.merge(
                    pendingTrack,
                    track);

        }
        pendingTrack = null;

        if (recordingTrack != track) {

            if (recordingTrack != null && track != null && track.getFileName() != null) {

                // finishRecording sets recordingTrack to null; the next line sets it to the new
                // track.
                finishRecording(false, false);
            }

            recordingTrack = track;
        }

        if (track != null) {
            recordingTrack.setRecording(true);

            // the pending track's listener goes: only the recording track collects positions
            if (recordingListener != null) {
                gpsManager.removePositionListener(recordingListener);
            }
            recordingListener = new fendelor.track.TrackRecorder(track);
            gpsManager.addPositionListener(recordingListener);
        }

        currentMap.showRecordingTrack(track);
        if (recordingTrack != null) {
            recordingTrack.resume();
        }

        if (track != null && track.getFileName() != null) {

            AppContext.fireEvent(AppEvents.RECORDING_STARTED, track);
            mapController.setRecordButtonEnabled(false);

            fendelor.rating.Statistics.getInstance().recordingsStarted++;

        } else {
            mapController.setRecordButtonEnabled(true);
        }
    }

    /**
     * Stops collecting positions and saves a filed track before pausing it. recordingListener is
     * kept, and startRecording removes it before adding a new one.
     */
    @Override
    public void pauseRecording() {
        if (recordingTrack != null && recordingListener != null) {
            gpsManager.removePositionListener(recordingListener);
            if (recordingTrack.getFileName() != null) {
                recordingTrack.save();
            }

            recordingTrack.pause();

            AppContext.fireEvent(AppEvents.RECORDING_PAUSED, recordingTrack);

        }
    }

    /**
     * 1 means no recording, 2 recording, 3 paused; a track that is neither recording nor paused
     * also gives 1.
     */
    @Override
    public int getRecordingState() {
        Track track = recordingTrack;
        if (track != null) {
            if (track.isRecording()) {
                return 2;
            }
            if (track.isPaused()) {
                return 3;
            }
        }
        return 1;
    }

    public void stopTrackRecording() {
        stopRecording(false);
    }

    /**
     * finishRecording(true) closes the current track and starts a new pending track, so positions
     * keep being collected.
     */
    @Override
    public void stopRecording(boolean showSavedMessage) {
        mapController.setRecordButtonEnabled(true);

        finishRecording(true, showSavedMessage);
        AppContext.fireEvent(AppEvents.RECORDING_STOPPED, null);
    }

    /**
     * Removes the recorder, closes the recording track and clears recordingTrack. A filed track
     * with more than one point gets an on-close callback that, if the file exists, may show a
     * saved message and reopens the file as the opened track in BACKGROUND mode; a track of size 1
     * or without a file is just closed.
     */
    private void finishRecording(boolean startPendingTrack, final boolean showSavedMessage) {

        if (recordingListener != null) {
            gpsManager.removePositionListener(recordingListener);
            recordingListener = null;
        }

        final Track oldRecordingTrack = recordingTrack;

        if (oldRecordingTrack != null) {

            if (oldRecordingTrack.getFileName() != null && oldRecordingTrack.getSize() > 1) {

                oldRecordingTrack.setOnClosed(new shared.onyx.app.CompletionCallback(new Runnable() {

                    @Override
                    public void run() {

                        String currentTrack = oldRecordingTrack.getFileName();

                        if (FileUtils.exists(currentTrack)) {

                            if (showSavedMessage) {
                                Dialogs.showMessage(null, StringTable.trackSaved + " \"" + FileUtils.getFileName(currentTrack) + "\".");
                            }

                            try {

                                Track archivedTrack = new Track(TrackContext.getInstance().createDefault(), oldRecordingTrack.getFileName());

                                if (AppContext.getInstance().getNavigationController() != null) {
                                    AppContext.getInstance().getNavigationController().openTrack(
                                            archivedTrack,
                                            false,
                                            fendelor.apps.common.StartMode.BACKGROUND);
                                }
                            } catch (Exception archiveError) {
                                archiveError.printStackTrace();
                            }

                        }

                    }
                }));

            }

            oldRecordingTrack.close();
        }

        // The new track goes through startRecording so a recorder is attached, then becomes
        // pendingTrack; recordingTrack is cleared after that, leaving the recorder feeding the
        // pending track.
        if (startPendingTrack) {
            Track newTrack = fendelor.track.TrackFactory.createRecordingTrack();
            startRecording(newTrack, false);
            pendingTrack = newTrack;
        } else {
            pendingTrack = null;
        }

        recordingTrack = null;
    }

    /**
     * Starts route tracking on the opened track when the view can show routes. The tracker's
     * turn-point handler forwards each turn point to the current route view; on an alarm it first
     * detaches itself, reopens the opened track normally, disables itself and clears routeTracker,
     * then fires ROUTE_FINISHED with the track captured at start.
     */
    @Override
    public void startRouteTracking() {

        final Track routeTrack = openedTrack;
        if (openedTrack != null && currentMap instanceof app.map.RouteMapView) {
            routeTracker = new fendelor.track.RouteTracker(openedTrack) {

                @Override
                public void onTurnPoint(TrackPoint turnPoint,
                        boolean alarm) {

                    app.map.RouteMapView mapRouteTracker;

                    if (NavBrowser.this.currentMap instanceof app.map.RouteMapView) {
                        mapRouteTracker = (app.map.RouteMapView) NavBrowser.this.currentMap;
                    } else {
                        mapRouteTracker = null;
                    }

                    if (alarm) {
                        try {
                            if (mapRouteTracker != null) {

                                mapRouteTracker.setRouteTracker(null, null);
                            }

                            NavBrowser.this.openTrack(NavBrowser.this.openedTrack, false, null);

                        } catch (Exception exc) {
                            exc.printStackTrace();
                        }

                        setEnabled(false);

                        NavBrowser.this.routeTracker = null;
                    }

                    if (mapRouteTracker != null) {

                        mapRouteTracker.onTurnPoint(turnPoint, alarm);

                        if (alarm) {
                            AppContext.getInstance().getEventDispatcher().dispatch(AppEvents.ROUTE_FINISHED, routeTrack);
                        }
                    }
                }
            };

            ((app.map.RouteMapView) currentMap).setRouteTracker(routeTracker, openedTrack);

            routeTracker.setEnabled(true);
        }
    }

    /**
     * Built once with the track GUI settings. onTrackSelected acts only while the view is active:
     * a chosen file becomes the opened track, with the current position inserted as start point in
     * the 2D view, and route tracking starts.
     */
    fendelor.track.TrackGuiApp getTrackGuiApp() {
        if (trackGuiApp == null) {
            trackGuiApp = new fendelor.track.TrackGuiApp(
                    trackGuiSettings,
                    instance) {

                @Override
                public void onTrackSelected(String file) {
                    if (NavBrowser.this.currentMap.isActive()) {

                        if (file != null) {
                            NavBrowser.this.setOpenedTrack(new Track(TrackContext.getInstance().create(true, false), file));
                            if (NavBrowser.this.currentMap == NavBrowser.this.mapView2d) {
                                NavBrowser.this.openedTrack.insertStartPoint(NavBrowser.this.currentMap.getPosition(), null);
                            }
                        }

                        NavBrowser.this.startRouteTracking();
                    }
                }

                @Override
                public void onOpenTrack(Track track) throws Exception {
                    NavBrowser.this.openTrack(track, true, fendelor.apps.common.StartMode.DEFAULT);
                }

                @Override
                public void onCloseTrack() {
                    NavBrowser.this.closeTrack();
                }

                @Override
                public boolean openLocation(MapDescriptor map, GeoPoint destination) {

                    return NavBrowser.instance.openMap(map, MapPosition.create(destination), MapView.MapType.MAP_TYPE_2D);
                }

                @Override
                public MapDescriptor getCurrentMap() {
                    return NavBrowser.instance.currentMap.getCurrentMap();
                }
            };
        }
        return trackGuiApp;
    }

    /**
     * Mode 0, no end action and not interactive; loadMaps then shows the loader and releases its
     * queue, so the callback receives the loader.
     */
    private void showMapLoader(ResultListener<MapLoader> callback, boolean loaderOption) {
        loadMaps(0, null, false, callback, loaderOption);
    }

    /**
     * Loads the map list in a background task and hands the loader to callback through a private
     * queue. The callback is posted to loaderTasks first and runs once onFinished releases that
     * queue, after load has used it. The loader is created in onPrepare only on the task's first
     * pass, tracked in a one-element array the callbacks can change.
     */
    private void loadMaps(final int mode, final Runnable onFinished, final boolean interactive, final ResultListener<MapLoader> callback,
            final boolean loaderOption) {

        if ((mapController != null ? mapController.getSelection() : null) == null && currentMap != null) {
            currentMap.getPosition();
        }

        final boolean[] showGuiSelectedAreaPlease = {true};

        final TaskQueue loaderTasks = new TaskQueue(2);
        loaderTasks.post(new Runnable() {

            @Override
            public void run() {
                if (callback != null) {
                    callback.onResult(NavBrowser.this.mapLoader);
                }
            }
        },
                SchedulerPriorities.CALLBACK);

        mapLoadTask = new BackgroundTask() {

            @Override
            public void onPrepare() {

                if (showGuiSelectedAreaPlease[0]) {

                    // Loader hooks: openMap goes to openMapInternal so errors reach the loader;
                    // onMapsChanged shows the main map only when a map is open; onMapUpdated
                    // reacts only for the current map while it is incomplete; onMapRemoved reloads
                    // the 3D view; onFinished returns to the map and runs the end action.
                    NavBrowser.this.mapLoader = new MapLoader(NavBrowser.instance, loaderOption, interactive) {

                        @Override
                        public void openMap(MapDescriptor map)
                                throws Exception {
                            NavBrowser.instance.openMapInternal(map,
                                    null,
                                    MapView.MapType.MAP_TYPE_FROM_DESCRIPTOR);
                        }

                        @Override
                        public MapDescriptor getCurrentMap() {
                            return NavBrowser.instance.currentMap == null ? null : NavBrowser.instance.currentMap.getOpenedMap();
                        }

                        @Override
                        public void onMapsChanged() {
                            if (NavBrowser.this.currentMap != null
                                    && !NavBrowser.this.currentMap.isEmpty()) {
                                AppContext.getInstance().showMainMap();
                            }
                        }

                        @Override
                        public void onMapUpdated(MapDescriptor map) {
                            if (map == getCurrentMap() && !map.isComplete()) {
                                onMapsChanged();
                            }
                        }

                        @Override
                        public void onMapRemoved(MapDescriptor map) {
                            if (NavBrowser.mapView3d != null) {
                                NavBrowser.mapView3d.reload();
                            }
                        }

                        @Override
                        public void onFinished() {
                            DisplayManager.getInstance().show(NavBrowser.this.mapController);

                            if (onFinished != null) {
                                onFinished.run();
                            }
                        }
                    };

                }
            }

            @Override
            public void doInBackground() throws InterruptedException {

                NavBrowser.this.mapLoadTask = null;

                shared.onyx.io.StorageMonitor.getInstance().refresh();
                // load receives loaderTasks; the 1000 ms sleep after it delays onFinished.
                NavBrowser.this.mapLoader.load(mode, loaderTasks);

                Thread.sleep(1000L);
            }

            @Override
            public void onFinished() {

                // Example: mode 2 interactive, as at startup and in updates, shows the loader,
                // releases the queue and returns. Mode 0 not interactive, as in showMapLoader,
                // shows it and releases the queue, then releases again on the first pass. An error
                // shows a dialog unless the user cancelled.
                if (error == null) {

                    if (mode == 0 || interactive) {
                        NavBrowser.this.mapLoader.setInteractive(interactive);
                        NavBrowser.this.mapLoader.show();
                        loaderTasks.release();
                        if (interactive) {
                            return;
                        }
                    }

                    if (showGuiSelectedAreaPlease[0]) {
                        loaderTasks.release();
                    }

                } else if (!NavBrowser.this.mapLoader.cancelled) {
                    Log.errorDialog(StringTable.mapsLoadFailed, error);
                    error.printStackTrace();
                }

                showGuiSelectedAreaPlease[0] = false;
            }
        };

        TaskScheduler.execute(mapLoadTask);
    }

    @Override
    public void showLocationDatabases() {
        new fendelor.menu.dialog.ListDialog(
                new fendelor.menu.dialog.MenuTitle(StringTable.locationDatabases)) {

            @Override
            protected void onItemSelected(fendelor.menu.dialog.MenuItem item) {
                fendelor.location.LocationSearchDialog.showDatabases(NavBrowser.this.loadLocationDatabases());
            }
        }.show(null);
    }

    /**
     * Only the 2D view can download; others show an unavailable message. A downloadable map gets a
     * download of the view's visible area with its follow target.
     */
    @Override
    public void downloadMapArea() {
        if (currentMap != null) {
            if (currentMap.getType() != MapView.MapType.MAP_TYPE_2D) {
                Dialogs.showUnavailable(StringTable.infoTitle, StringTable.unavailableInView);
            } else if (app.map.MapDownloads.isDownloadable(currentMap.getOpenedMap(), false)) {
                app.map.MapDownloads.download((RasterMapDescriptor) currentMap.getOpenedMap(),
                        currentMap.getVisibleArea(), currentMap.getFollowTarget(), true, 100);
            }
        }
    }

    @Override
    public void showMapOverview() {
        if (currentMap != null)
            currentMap.setOverviewMode(true);
    }

    /**
     * Full version only; the view enters download mode when its map is downloadable.
     */
    @Override
    public void startMapDownload() {
        if (AppContext.isFullVersion()) {
            if (currentMap != null && app.map.MapDownloads.isDownloadable(currentMap.getOpenedMap(), true)) {
                currentMap.setDownloadMode(true);
            }
        } else {
            Dialogs.showInfo(StringTable.infoTitle, StringTable.fullVersionOnly, false);
        }
    }

    /**
     * The number of updates seen, raised by checkVersionAndMaps; an unreadable value is logged and
     * read as 0.
     */
    @Override
    public int getUpdateCount() {
        try {
            return Settings.getInstance().getInt("update");
        } catch (Exception exc) {
            Log.error("getUpdateCount failed? " + exc.getMessage(), exc);
            return 0;
        }
    }

    /**
     * Checked failures come out as RuntimeException.
     */
    @Override
    public fendelor.account.AccountStore createAccountStore() {
        try {
            return new fendelor.account.settings.SettingsAccountStore(Settings.getInstance());
        } catch (Exception exc) {
            throw new RuntimeException(exc);
        }
    }

    /**
     * Full version only. onFinished runs after every download, success or not; on success a
     * notification is shown, with the SD card text only on Android.
     */
    @Override
    public void downloadMap(String mapName, final shared.onyx.app.Action onFinished) {

        if (AppContext.isFullVersion()) {

            DisplayManager.getInstance().show(
                    new app.map.MapDownloadScreen(mapName) {

                        boolean finished = false;

                        @Override
                        public void hide() {
                            DisplayManager.getInstance().show(NavBrowser.this.mapController);
                        }

                        @Override
                        public void onDownloadFinished(boolean success) {
                            super.onDownloadFinished(success);
                            if (onFinished != null) {
                                onFinished.execute();
                            }
                            if (success) {
                                finished = success;
                                if (Platform.INSTANCE.isAndroid() && savedToSdCard) {
                                    Dialogs.showNotification(StringTable.infoTitle, StringTable.mapDownloadedToSdCard);
                                } else {
                                    Dialogs.showNotification(StringTable.infoTitle, StringTable.mapDownloaded);
                                }
                            }
                        }
                    });
        } else {
            Dialogs.showInfo(StringTable.infoTitle, StringTable.fullVersionOnly, false);
        }
    }

    /**
     * Not in 3D; elsewhere the current map position becomes the destination through
     * setDestination(null).
     */
    @Override
    public void useCurrentLocationAsDestination() {
        if (currentMap != null) {

            if (currentMap.getType() == MapView.MapType.MAP_TYPE_3D) {
                Dialogs.showUnavailable(StringTable.infoTitle, StringTable.unavailableInView);
            } else {
                setDestination(null, fendelor.apps.common.StartMode.DEFAULT, null);
            }
        }
    }

    @Override
    public void openNmsScreen() {
        fendelor.nms.NmsMapScreen screen = fendelor.nms.NmsMapScreen.getInstance();
        screen.setPosition(null);
        screen.show();
    }

    /**
     * Uses the current view's position. When warnIfMissingDestination is set, a missing or invalid
     * position shows an alert; otherwise the send screen opens, given the position only when that
     * flag is set. Closing it returns to the map.
     */
    @Override
    public void sendPosition(fendelor.nms.NmsContact contact, final boolean warnIfMissingDestination) {

        GeoPoint destPoint = currentMap.getPosition();

        if (warnIfMissingDestination && (destPoint == null || !destPoint.isValid())) {

            Dialogs.showAlert("NMS", StringTable.noDestinationSet);

        } else {

            fendelor.nms.NmsSendScreen sendScreen = fendelor.nms.NmsSendScreen.create(
                    new fendelor.dialogs.CloseListener() {

                        @Override
                        public void onClose() {
                            DisplayManager.getInstance().show(NavBrowser.this.mapController);
                            NavBrowser.this.mapController.refresh();
                        }
                    }, !warnIfMissingDestination ? null : destPoint);

            if (contact != null) {
                sendScreen.setTarget(contact);
            }
            sendScreen.show();
        }
    }

    /**
     * Reuses the dialog singleton or builds one whose callbacks drive gpsManager and keep the
     * stored GPS flag in step with connect and disconnect.
     */
    @Override
    public void showGpsDevices() {

        fendelor.gpsdevices.GpsDeviceDialog dialog = fendelor.gpsdevices.GpsDeviceDialog.getInstance();

        if (dialog == null) {

            dialog = new fendelor.gpsdevices.GpsDeviceDialog(instance) {

                @Override
                public void onConnect() {
                    NavBrowser.this.gpsManager.connect(2);
                    NavBrowser.this.mapController.gpsStatus.setActive(true);
                    NavBrowser.this.getApplicationState().setGpsConnected(true)
                            .save();
                }

                @Override
                public void onDisconnect() {

                    // Before disconnecting, a filed recording is saved and the pending track's
                    // points are cleared, so they are not merged into a later recording.
                    if (NavBrowser.this.recordingTrack != null && NavBrowser.this.recordingTrack.getFileName() != null) {
                        NavBrowser.this.recordingTrack.save();
                    }

                    if (NavBrowser.this.pendingTrack != null) {
                        NavBrowser.this.pendingTrack.getPoints().clear();
                    }

                    try {
                        NavBrowser.this.gpsManager.disconnect();
                        NavBrowser.this.getApplicationState().setGpsConnected(false)
                                .save();
                        return;
                    } catch (Exception error) {
                        throw error;
                    }
                }

                @Override
                public void onResume() {
                    if (NavBrowser.this.gpsManager.getState() == fendelor.location.GpsManager.STATE_OFF) {
                        NavBrowser.this.gpsManager.connect(3);
                    }
                }

                @Override
                public boolean isConnected() {
                    return NavBrowser.this.gpsManager != null && NavBrowser.this.gpsManager.getState() != fendelor.location.GpsManager.STATE_OFF;
                }

                @Override
                public void addPositionListener(shared.onyx.geo.PositionListener positionListener) {
                    if (NavBrowser.this.gpsManager != null) {
                        NavBrowser.this.gpsManager.addPositionListener(positionListener);
                    }
                }

                @Override
                public void removePositionListener(shared.onyx.geo.PositionListener positionListener) {
                    if (NavBrowser.this.gpsManager != null) {
                        NavBrowser.this.gpsManager.removePositionListener(positionListener);
                    }
                }

                // Drops the dialog's own listener before returning to the map.
                @Override
                public void onClose() {
                    removePositionListener(listener);
                    DisplayManager.getInstance().show(NavBrowser.this.mapController);
                }
            };
        }

        dialog.show();
    }

    /**
     * Choosing a source forces a map update; exceptions while building the screen are ignored.
     */
    @Override
    public void showMapSources() {
        try {
            DisplayManager.getInstance().show(
                    new fendelor.dialogs.MapSourceScreen(false, false) {

                        @Override
                        public void onSelected() {
                            AppContext.getInstance().updateMaps(new fendelor.apps.common.MapUpdateRequest().setForce(true));
                        }
                    });
        } catch (Exception ignore) {
        }
    }

    /**
     * Asks for confirmation while recording; either way quit(true) keeps and saves state.
     */
    @Override
    public void requestQuit() {
        if (getRecordingTrack() != null) {
            Dialogs.confirm(StringTable.question, StringTable.confirmExitWhileRecording, new Runnable() {

                @Override
                public void run() {
                    NavBrowser.this.quit(true);
                }
            });
        } else {
            quit(true);
        }
    }

    /**
     * Lists location databases: entries of the location database first, then every file or folder
     * in db and net/locationdb except .mf files. On failure the sources gathered so far are
     * returned.
     */
    private StringList<fendelor.search.SearchSource> loadLocationDatabases() {

        StringList<fendelor.search.SearchSource> sources = new StringList<fendelor.search.SearchSource>();

        try {

            StringList<String> files = new StringList<String>();
            FileUtils.listFiles(directories.getDataPath("db"), files, "*");
            FileUtils.listFiles(directories.getDataPath("net/locationdb"), files, "*");

            fendelor.locations.LocationDatabase.getInstance().load();
            for (fendelor.locations.LocationDatabaseEntry entry : fendelor.locations.LocationDatabase.getInstance().getEntries()) {
                sources.add(entry);
            }

            for (String s : files) {
                if (!s.endsWith(".mf")) {
                    // A trailing slash is removed. Example: net/locationdb/alps/ becomes
                    // net/locationdb/alps.
                    if (s.endsWith("/"))
                        s = s.substring(0, s.length() - 1);
                    sources.add(new fendelor.search.file.FileSearchSource(s));
                }
            }
        } catch (Exception exc) {
            Log.error("Loading location DBs failed " + exc.getMessage(), exc);
        }

        return sources;
    }

    /**
     * The dialog is chosen when the task object is built, on the calling thread: the existing
     * instance or a new one. Databases load in the background and are set only when some were
     * found; onFinished brings the dialog forward or opens it.
     */
    @Override
    public void showLocationSearch() {

        TaskScheduler.execute(new BackgroundTask() {

            fendelor.location.LocationSearchDialog dialog = fendelor.location.LocationSearchDialog.getInstance() == null ? new fendelor.location.LocationSearchDialog() {

                @Override
                public boolean openLocation(MapDescriptor map,
                        GeoPoint destinationPoint) {
                    // A result on another map opens that map at the point; on the current map the
                    // view focuses it and false is returned.
                    if (map != NavBrowser.this.currentMap.getCurrentMap()) {

                        return NavBrowser.instance.openMap(
                                map,
                                MapPosition.create(destinationPoint),
                                MapView.MapType.MAP_TYPE_2D);
                    }

                    NavBrowser.this.currentMap.focus(fendelor.apps.common.FocusMode.SEARCH_RESULT,
                            destinationPoint);

                    return false;
                }

                @Override
                public MapDescriptor getCurrentMap() {
                    return NavBrowser.this.currentMap.getCurrentMap();
                }
            } : fendelor.location.LocationSearchDialog.getInstance();

            @Override
            public void doInBackground() {
                StringList<fendelor.search.SearchSource> availableDBs = NavBrowser.this.loadLocationDatabases();

                if (availableDBs != null && availableDBs.size() > 0) {
                    dialog.setDatabases(availableDBs);
                    if (NavBrowser.this.currentMap.isActive()) {
                        dialog.setPosition(NavBrowser.this.currentMap.getPosition());
                    }
                }
            }

            @Override
            public void onFinished() {
                if (error == null) {
                    if (dialog.isShown()) {
                        dialog.bringToFront();
                    } else {
                        dialog.open();
                    }
                } else {
                    Log.errorDialog("Open LocationSearchDialogCrossPlatform failed!", error);
                }
            }
        });
    }

    /**
     * Does nothing on an empty view. Builds a file-less track with one waypoint at the point, or
     * at the view's position when null, named destinationName or the default destination label;
     * opens it with startImmediately and adds a history entry. Errors are only logged.
     */
    @Override
    public void setDestination(GeoPoint destinationPoint, fendelor.apps.common.StartMode startMode, String destinationName) {

        try {

            if (!currentMap.isEmpty()) {

                Track track = new Track(TrackContext.getInstance().createDefault(), null);

                if (destinationPoint == null) {
                    destinationPoint = getMap().getPosition();
                }

                track.addWaypoint(destinationPoint, shared.onyx.waypoint.Waypoint.create(null,
                        StringUtils.isEmpty(destinationName) ? StringTable.destination : destinationName,
                        shared.onyx.location.categories.LocationCategories.getInstance().destinationIcon), false);

                track.getWaypoint(0);

                openTrack(track, true, startMode);

                AppContext.getInstance().getSearchHistory().add(new fendelor.history.LocationHistoryItem(StringTable.destination, destinationPoint));

            }
        } catch (Exception exc) {
            Log.error("currentLocationAsDestination", exc);
        }
    }

    /**
     * Looks for a waypoint named with the default destination label, so a destination set under
     * its own name does not count.
     */
    @Override
    public boolean isCurrentLocationDestination() {
        Track currentlyOpenedTrack = getOpenedTrack();

        return currentlyOpenedTrack != null
                && currentlyOpenedTrack.findWaypoint(StringTable.destination, null) != null;
    }

    /**
     * Stops media, then with a view: remembers the zoom level, detaches GPS, marks the file system
     * as closing and runs closeMaps, which saves or resets state by !discardState and stops
     * recording. Without a view only recording is stopped. License, track search and GPS are shut
     * down, views still present are disposed, and releaseAll runs on the UI thread last.
     */
    @Override
    protected void destroyApp(boolean discardState) {

        if (PlatformServices.getInstance().getMediaSession() != null && PlatformServices.getInstance().getMediaSession().isActive()) {
            PlatformServices.getInstance().getMediaSession().stop();
        }

        if (currentMap != null) {
            lastZoomLevel = currentMap.getZoomLevel();

            if (gpsManager != null) {
                gpsManager.removeListener(mapController);
            }

            shared.onyx.io.FileSystem.closing = true;

            closeMaps(!discardState);
        } else if (recordingTrack != null) {
            try {
                stopTrackRecording();
            } catch (Exception ee) {
            }
        }

        fendelor.apps.common.License.save();
        fendelor.toursearch.TrackSearch.shutdown(onyx.model.ModelRegistry.getHost());

        // closeMaps may have disconnected already; the state check avoids a second disconnect.
        if (gpsManager != null && gpsManager.getState() != fendelor.location.GpsManager.STATE_OFF) {
            gpsManager.disconnect();
        }

        if (alternativeMapView != null) {
            alternativeMapView.dispose();
            alternativeMapView = null;
        }

        if (mapView3d != null) {
            mapView3d.dispose();
            mapView3d = null;
        }

        if (mapView2d != null) {
            mapView2d.dispose();
            mapView2d = null;
        }

        currentMap = null;
        mapController = null;

        if (nmsManager != null) {
            fendelor.nms.NmsManager.stop();
        }

        recordingTrack = null;

        Log.close(true);

        releaseAll(true);

    }

    /**
     * Saves state without closing whenever the 2D view exists, then may turn GPS off in the
     * background: only when the widget service exists but is hidden, nothing records, no guided
     * track is open, GPS has a fix and the setting allows it; startApp undoes it. The controller
     * stops listening when the 2D view follows no target. A media session moves to the background,
     * or stops when finishing.
     */
    @Override
    protected synchronized void pauseApp() {
        try {
            app.map.MapViewBase baseView = mapView2d;
            boolean trackInitiallyAvailable = false;
            if (baseView != null) {
                saveState(true, false);
            }

            if (openedTrack != null && openedTrack.isGuiding()) {
                trackInitiallyAvailable = true;
            }

            if (gpsManager != null) {

                if (fendelor.widgets.WidgetService.getInstance() != null
                        && !fendelor.widgets.WidgetService.getInstance().isVisible()
                        && recordingTrack == null
                        && !trackInitiallyAvailable
                        && gpsManager.getState() == fendelor.location.GpsManager.STATE_FIX) {
                    try {
                        if (Settings.getInstance().getBoolean("gps deactivate background")) {
                            savedFollowMode = currentMap.getMapPosition().followPosition;
                            gpsPausedInBackground = true;
                            gpsManager.disconnect();
                        }
                    } catch (Exception ee) {
                    }
                }
                if (mapView2d != null && mapView2d.getFollowTarget() == null) {
                    gpsManager.removeListener(mapController);
                }
            }

            if (currentMap != null) {
                currentMap.pause();
            }

            if (PlatformServices.getInstance() != null && PlatformServices.getInstance().getMediaSession() != null
                    && PlatformServices.getInstance().getMediaSession().isActive()) {

                if (!isFinishing()) {
                    PlatformServices.getInstance().getMediaSession().moveToBackground(PlatformServices.getInstance().getForegroundNotification());
                } else {
                    PlatformServices.getInstance().getMediaSession().stop();
                }
            }
        } catch (Exception exc) {
            Log.error("Exception pauseApp: ", exc);
        }
    }

    @Override
    public void startToneGenerator() {
        if (!isFinishing()) {
            shared.onyx.media.ToneGenerator toneGenerator = PlatformServices.getInstance().getToneGenerator();
            if (toneGenerator != null)
                toneGenerator.start();
        }
    }

    /**
     * Drops platform state and every singleton, resetting firstStart so the next start is full;
     * runs inline or posted to the UI thread. An exception stops the remaining releases and is
     * only printed. Called from the splash screen's onFinished before startup and from destroyApp
     * at the end.
     */
    public static void releaseAll(final boolean onUIThread) {

        Runnable finish = new Runnable() {

            @Override
            public void run() {
                try {

                    if (NavBrowser.instance != null) {
                        // instance is cleared just below, so firstStart has to be reset through it
                        // first.
                        NavBrowser.instance.firstStart = true;
                    }
                    Platform.release();

                    NavBrowser.instance = null;

                    DisplayManager.release();
                    TaskScheduler.shutdown();
                    app.map.TileCache.release();
                    fendelor.search.file.SearchIndexCache.release();
                    fendelor.gpsdevices.GpsDeviceDialog.release();
                    fendelor.gpsdevices.GpsDevices.release();
                    fendelor.dialogs.ScreenCache.release();
                    PropertiesMenu.release();
                    fendelor.mapindex.MapIndex.release();
                    fendelor.location.GpsManager.release();
                    fendelor.location.LocationSearchDialog.release();
                    fendelor.nms.NmsContactList.release();
                    fendelor.nms.NmsMapScreen.release();
                    fendelor.nms.NmsManager.release();
                    fendelor.nms.NmsSendScreen.release();
                    fendelor.track.TrackGuiApp.release();
                    PropertyDescriptor.release();
                    fendelor.media.SoundCache.release();
                    fendelor.locations.LocationDatabase.release();
                    shared.onyx.io.FileSystem.release();
                    shared.onyx.io.StorageMonitor.release();
                    Storage.release();
                    fendelor.nms.NmsContact.release();
                    fendelor.apps.common.License.release();
                    AppContext.release();
                    fendelor.widgets.WidgetService.release();
                    app.map.MapRenderSettings.release();
                    shared.onyx.units.UnitSettings.release();
                    shared.onyx.graphics.GraphicsCache.release();
                    fendelor.menu.MainMenu.release();
                    shared.onyx.menu.Menus.release();
                    fendelor.dialogs.MapSourceScreen.release();
                    fendelor.mapindex.cache.IndexCache.release();
                    app.map.MapIconCache.release();
                    PlatformServices.release();
                    app.map.MapLayerRegistry.release();

                    NavBrowser.instance = null;

                    fendelor.rating.Statistics.release();
                    // A hint to collect the freed memory after all releases.
                    System.gc();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        if (onUIThread)
            DisplayManager.runOnUiThread(finish);
        else
            finish.run();
    }

    @Override
    public void handleWebRequest(shared.onyx.web.WebRequest request) {
        onWebRequest(request);
    }

    /**
     * Handles a request on the background queue at WEB priority, so requests arriving at platform
     * start wait until startup releases the queue. The handler is created on first use; messages
     * it reports are shown through Log.show on the UI thread.
     */
    @Override
    protected void onWebRequest(final shared.onyx.web.WebRequest request) {

        final ResultListener<String> messageListener = new ResultListener<String>() {

            @Override
            public void onResult(final String message) {

                DisplayManager.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Log.show(message);
                    }
                });

            }
        };

        postBackground(new Runnable() {

            @Override
            public void run() {

                if (NavBrowser.this.webRequestHandler == null) {
                    NavBrowser.this.webRequestHandler = new WebRequestHandler();
                }
                NavBrowser.this.webRequestHandler.createTask(NavBrowser.this.webRequestHandler, request, messageListener).run();
            }
        },
                SchedulerPriorities.WEB);
    }

    @Override
    protected void requestExit() {
        requestQuit();
    }

    /**
     * The launch context is parsed into a web request and handled like any other; the tone
     * generator is fetched once.
     */
    @Override
    protected void onPlatformStart(Object aContext) {
        onWebRequest(port.system.IntentParser.parse(aContext));
        PlatformServices.getInstance().getToneGenerator();
    }

    @Override
    public int getCapabilities() {
        return 31;
    }

    /**
     * Always true here; a subclass may override it to report a native startup problem, which
     * checkStartup treats as unavailable storage.
     */
    protected boolean checkNativeStart(StringBuffer errorMessage) {
        return true;
    }

    @Override
    public MIDlet getMidlet() {
        return this;
    }

    /**
     * The app is its own navigation controller, so finishRecording's reopen call lands in
     * openTrack here.
     */
    @Override
    public fendelor.apps.common.NavigationController getNavigationController() {
        return this;
    }
}
