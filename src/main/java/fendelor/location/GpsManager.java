package fendelor.location;

import java.io.File;
import java.util.Vector;

import shared.onyx.geo.FixDetails;
import shared.onyx.geo.FixListener;
import shared.onyx.geo.LocationFix;
import shared.onyx.geo.PositionListener;
import shared.onyx.gps.AvEntry;
import shared.onyx.gps.GpsEvent;
import shared.onyx.gps.GpsFix;
import shared.onyx.gps.GpsListener;
import shared.onyx.gps.GpsPosition;
import shared.onyx.gps.GpsState;
import shared.onyx.gps.LocationListener;
import shared.onyx.lang.StringTable;

import fendelor.apps.common.AppContext;
import fendelor.apps.common.GpsControl;
import fendelor.latlon.HeadingTracker;
import fendelor.latlon.LocationProvider;

/**
 * The app's GPS: connects the position source (fendelor.latlon.LocationProvider) and hands its
 * fixes on as GpsFix/GpsEvent to location listeners (the map) and as positions to position
 * listeners (recording). States: 1 fix, 2 no fix, 3 off, 4 network fix.
 */
public class GpsManager implements GpsControl, GpsState, FixListener {

	public static final int STATE_FIX = 1;
	public static final int STATE_NO_FIX = 2;
	public static final int STATE_OFF = 3;
	public static final int STATE_NETWORK_FIX = 4;

	private static GpsManager instance;

	private final Vector<LocationListener> listeners = new Vector<LocationListener>();
	private final Vector<PositionListener> positionListeners = new Vector<PositionListener>();
	private LocationProvider provider;
	private boolean connected;
	private int lastState = STATE_OFF;

	public static synchronized GpsManager getInstance() {
		if (instance == null) {
			instance = new GpsManager();
		}
		return instance;
	}

	/** Disconnects and forgets the manager and the position source (app exit). */
	public static synchronized void release() {
		if (instance != null) {
			instance.disconnect();
			instance.listeners.removeAllElements();
			instance.positionListeners.removeAllElements();
			instance = null;
		}
		LocationProvider.shutdown();
	}

	/** The type of the position source (fendelor.latlon.LocationProvider: 2 = the device GPS). */
	public static int getSourceType() {
		return LocationProvider.getProviderType();
	}

	/**
	 * Switches the GPS on: mode 1 (app) and 2 (GPS menu) the device GPS, or the replay of gps.trk /
	 * gps.txt when such a file is in the app folder (an external receiver reaches Android's
	 * location service through a helper app, see the setting "gps source"); 3 the source used last
	 * (resume). Failures are thrown unchecked.
	 */
	public synchronized void connect(int mode) {
		LocationProvider source;
		try {
			if (mode == 3 && provider != null) {
				source = provider;
			} else {
				boolean replay = hasReplayFile();
				if (!replay && LocationProvider.getProviderType() == 3) {
					LocationProvider.shutdown(); // the replay's type stays until the source is set up again
				}
				source = LocationProvider.getInstance();
				if (replay) {
					source = LocationProvider.createProvider(3);
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException(StringTable.gpsConnectFailed, e);
		}
		if (source == null) {
			throw new IllegalStateException(StringTable.gpsConnectFailed);
		}
		if (source != provider) {
			if (provider != null) {
				provider.removeLocationListener(this);
			}
			provider = source;
		}
		provider.addLocationListener(this);
		connected = true;
		provider.startWithDefault(STATE_NO_FIX);
		HeadingTracker.compassActive = provider.enableOrientationSensor(provider.usesOrientation());
	}

	private static boolean hasReplayFile() {
		String dir = AppContext.getInstance().getPath("app");
		return dir != null && (new File(dir, "gps.trk").exists() || new File(dir, "gps.txt").exists());
	}

	/** Switches the GPS off; the listeners stay registered. */
	public synchronized void disconnect() {
		connected = false;
		if (provider != null) {
			provider.enableOrientationSensor(false);
			HeadingTracker.compassActive = false;
			provider.stop();
		}
	}

	/** Starts the source again after a pause, listeners first seeing overrideState. */
	public synchronized void requestUpdates(int defaultState, int overrideState) {
		if (provider == null) {
			connect(1);
			return;
		}
		connected = true;
		provider.start(defaultState, overrideState);
	}

	public int getState() {
		LocationProvider p = provider;
		if (p == null || !connected) {
			return STATE_OFF;
		}
		int s = p.getState();
		if (s == STATE_FIX || s == STATE_NETWORK_FIX) {
			return s;
		}
		return LocationProvider.isOffState(s) ? STATE_OFF : STATE_NO_FIX;
	}

	/** The GPS was switched on and has gone off without being switched off. */
	public boolean shouldReconnect() {
		return connected && provider != null && getState() == STATE_OFF;
	}

	public LocationProvider getProvider() {
		return provider;
	}

	public LocationFix getLastFix() {
		return provider != null ? provider.getLastFix() : null;
	}

	// GpsState

	public boolean isActive() {
		return getState() != STATE_OFF;
	}

	public void activate() {
		connect(1);
	}

	// listeners

	public void addListener(LocationListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.addElement(listener);
		}
	}

	public void removeListener(LocationListener listener) {
		listeners.removeElement(listener);
	}

	/** A GpsListener registered here gets the GPS events, any other listener the positions. */
	public void addPositionListener(PositionListener listener) {
		if (listener != null && !positionListeners.contains(listener)) {
			positionListeners.addElement(listener);
		}
	}

	public void removePositionListener(PositionListener listener) {
		positionListeners.removeElement(listener);
	}

	// FixListener

	public int getPriority() {
		return 10;
	}

	/** A null fix is a state change. The provider checks its warnings on each update (onTick). */
	public void locationChanged(LocationProvider source, LocationFix fix) {
		LocationProvider p = provider;
		if (p != null) {
			p.onTick();
		}
		int state = getState();
		boolean valid = fix != null && fix.isValid() && fix.getCoordinate() != null;
		int type;
		if (valid) {
			type = GpsEvent.TYPE_FIX;
		} else if ((state == STATE_OFF) != (lastState == STATE_OFF)) {
			type = GpsEvent.TYPE_CONNECTION;
		} else {
			type = GpsEvent.TYPE_STATE;
		}
		lastState = state;
		GpsPosition position = valid ? toPosition(fix) : null;
		FixDetails details = fix != null ? fix.getDetails() : null;
		AvEntry extra = null;
		if (valid && fix.getSatelliteCount() > 0) {
			extra = new AvEntry("\n" + StringTable.satellites + " " + fix.getSatelliteCount());
		}
		GpsFix gpsFix = new GpsFix(state, valid ? fix : null);
		GpsEvent event = new GpsEvent(type, position, valid && fix.getAccuracy() > 0 ? fix.getAccuracy() : -1.0F,
				details != null ? details.hdop : -1.0F, extra);

		Object[] ls = listeners.toArray();
		for (int i = 0; i < ls.length; i++) {
			LocationListener l = (LocationListener) ls[i];
			l.onLocationUpdate(gpsFix, event);
			if (position != null) {
				l.onPositionChanged(position);
			}
		}
		Object[] ps = positionListeners.toArray();
		for (int i = 0; i < ps.length; i++) {
			if (ps[i] instanceof GpsListener) {
				((GpsListener) ps[i]).onGpsEvent(event, gpsFix);
			} else if (position != null) {
				((PositionListener) ps[i]).onPositionChanged(position);
			}
		}
	}

	/** The fix's position carrying its time, speed, course, accuracy and satellites. */
	private static GpsPosition toPosition(LocationFix fix) {
		GpsPosition c = fix.getCoordinate();
		GpsPosition p = new GpsPosition(c.getLatitude(), c.getLongitude(), c.getAltitude());
		p.time = fix.getTime() > 0 ? fix.getTime() : System.currentTimeMillis();
		p.speed = fix.getSpeed();
		p.course = fix.getCourse();
		p.accuracy = fix.getAccuracy();
		p.satellites = fix.getSatelliteCount();
		return p;
	}
}
