package shared.onyx.app;

import javax.microedition.midlet.MIDlet;

import shared.onyx.microedition.lcdui.DisplayAdapter;
import shared.onyx.platform.Mailer;
import shared.onyx.platform.MapSource;
import shared.onyx.platform.Provider;

/**
 * App Übergreifende Funktionen für das Bereitsstellen der Karten - Model.
 */
public interface AppHost {
    public javax.microedition.ui.Image newRequest(RequestUrl requestUrl, RequestParams params, String waitMessage);

    public Config getConfig();

    public boolean canUse(String flag, String program);

    public DisplayAdapter getDisplay();

    public Store getStore();

    public MIDlet getMidlet();

    public int getVersionCode();

    /**
     * Liefert einem den angemeldeten User
     */
    public String getUserId();

    /**
     * App Id/Name
     */
    public String getAppId();

    /**
     * Used together with getUserId to initialise services that are requested without an explicit
     * base URL.
     */
    public String getBasePath();

    public Provider getProvider();

    public void exit();

    /**
     * Liefert den Label der App
     */
    public String getAppTitle();

    /**
     * Kartenquelle bzw. Mapdatenbank
     */
    public String getMapDir();

    /**
     * May return null; Log then sends no error report.
     */
    public Mailer getMailer();

    /**
     * Liefert die Versionen der App
     */
    public String getAppVersion();

    /**
     * Liefert einem den Schlüssel des angemeldeten Users
     */
    public byte[] getKey();

    public MapSource getMapSource();

    public boolean isDemo();

    // The host as NavBrowser supplies it: app services, paths and device outputs.

    public javax.microedition.ui.Image createNotificationIcon(NotifyType notifyType, IconType iconType, String text);

    public shared.onyx.microedition.lcdui.PropertiesSource getPropertiesSource();

    public PropertyStore getPropertyStore();

    public int getDensity();

    /** Checks a contact's signature (position messages). */
    public boolean verify(String first, String second);

    public void repaintMap();

    public boolean isMapVisible();

    public shared.onyx.media.Vibrator getVibrator();

    public shared.onyx.media.SoundPlayer getSoundPlayer();

    public shared.onyx.media.LightController getLightController();

    /** The app's data folder. */
    public String getAppPath();

    public String getNetPath();

    public String getNetElevationPath();

    public String getMapElevationPath();

    public Notifier getNotifier();

    public String getUserAgent();

    public byte[] getDeviceKey();

    public String getVersion();

    // The host as features (FTP, overlays, commands, tour search, lists) use it.

    public MIDlet getPlatform();

    /** A folder of the app by name, e.g. "app", "overlays". */
    public String getDirectory(String name);

    public app.map.MapController getMapController();

    /** The shown map: its centre and its licence. */
    public app.map.MapState getMapState();

    public shared.onyx.util.IAppCommandRegistry getCommandRegistry();

    public shared.onyx.nav.Navigator getNavigator();

    public shared.onyx.menu.Menus getMenus();

    public shared.onyx.action.ActionRegistry getActions();

    public shared.onyx.actions.ActionManager getActionManager();

    public shared.onyx.events.Events getEvents();

    public shared.onyx.app.events.EventSource<shared.onyx.geo.AltitudeSample> getLocationEvents();

    public StatusPanel getStatusPanel();

    /** Loads the request in the background; its callbacks run when it is done. */
    public void loadRequest(shared.onyx.web.Request request);
}
