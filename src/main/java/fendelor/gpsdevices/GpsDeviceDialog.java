package fendelor.gpsdevices;

import shared.onyx.geo.PositionListener;
import shared.onyx.gps.GpsListener;

import fendelor.apps.navBrowser.NavBrowser;
import fendelor.gps.GpsScreen;

/**
 * The GPS device menu (connect, disconnect, search again, GPS data) of the app, built on the GPS
 * status screen; the host app supplies the device operations.
 */
public abstract class GpsDeviceDialog extends GpsScreen {
	private static GpsDeviceDialog instance;

	/** This dialog as the listener registered at the GPS while it is shown. */
	protected PositionListener listener;

	public GpsDeviceDialog(NavBrowser host) {
		super(null);
		instance = this;
		listener = this;
	}

	public static GpsDeviceDialog getInstance() {
		return instance;
	}

	public static void release() {
		instance = null;
		GpsScreen.clearCurrent();
	}

	/** Builds the menu for the current state, shows it and listens to the GPS. */
	public void show() {
		refresh();
	}

	public abstract void onConnect();

	public abstract void onDisconnect();

	public abstract void onResume();

	public abstract boolean isConnected();

	public abstract void addPositionListener(PositionListener positionListener);

	public abstract void removePositionListener(PositionListener positionListener);

	/** The menu is left (back, or the GPS state changed): return to the map. */
	public abstract void onClose();

	public void attach(GpsListener gpsListener) {
		addPositionListener(gpsListener);
	}

	public void detach(GpsListener gpsListener) {
		removePositionListener(gpsListener);
	}

	public void openGps() {
		onConnect();
	}

	public void closeGps() {
		onDisconnect();
	}

	public void searchGps() {
		onResume();
	}

	public boolean isGpsEnabled() {
		return isConnected();
	}

	public void onGpsChanged() {
		onClose();
	}
}
