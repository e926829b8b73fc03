package onyx.model;

import android.app.Activity;

import javax.microedition.midlet.MIDlet;
import javax.microedition.ui.Image;

import fendelor.rating.IconLoader;
import fendelor.rating.Settings;
import onyx.host.HostRegistry;
import shared.onyx.app.AppHost;
import shared.onyx.app.IconSize;

/**
 * The way the framework layer (MIDlet, widgets, record stores, location) reaches the app model:
 * the registered host, the settings, the activity and the record key. getInstance() and
 * getCurrent() give the same object.
 */
public class ModelRegistry {
	private static final ModelRegistry instance = new ModelRegistry();
	private volatile boolean inputBlocked;

	public static ModelRegistry getInstance() {
		return instance;
	}

	public static ModelRegistry getCurrent() {
		return instance;
	}

	/** The host the app registered, or null before registration. */
	public static AppHost getHost() {
		return HostRegistry.getInstance().getHost();
	}

	public Settings getSettings() {
		return Settings.getInstance();
	}

	public Activity getActivity() {
		return (Activity) MIDlet.getActivityContext();
	}

	/** The app's data folder, null before a host is registered. */
	public String getDataDirectory() {
		AppHost host = getHost();
		return host == null ? null : host.getAppPath();
	}

	/** The key that record stores are XORed with. */
	public byte[] getRecordKey() {
		AppHost host = getHost();
		return host == null ? null : host.getKey();
	}

	public String getVersion() {
		AppHost host = getHost();
		return host == null ? "" : host.getAppVersion();
	}

	/** While set (a modal operation runs), the back key is ignored. */
	public boolean isInputBlocked() {
		return inputBlocked;
	}

	/** Repaints the map. */
	public void refresh() {
		AppHost host = getHost();
		if (host != null && host.isMapVisible())
			host.repaintMap();
	}

	/** The device changed between moving and standing: the position display is redrawn. */
	public void notifyMotionChanged() {
		refresh();
	}

	/** The app has one icon set, so the theme does not change the image. */
	public Image loadImage(Object theme, IconSize size, String name) {
		return IconLoader.load(IconLoader.Format.SVG, size, name);
	}
}
