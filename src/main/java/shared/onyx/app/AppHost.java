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
    public javax.microedition.a.ah newRequest(RequestUrl requestUrl, RequestParams params, String waitMessage);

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

}
