package javax.microedition.location;

import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.atomic.AtomicBoolean;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.content.Intent;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import fendelor.apps.navBrowser.AppHarness;
import fendelor.location.GpsManager;
import shared.onyx.app.SchedulerPriorities;
import shared.onyx.app.TaskScheduler;

/**
 * The device's GPS in tests: starts the location service the app asked for (as Android does) and
 * feeds Robolectric's LocationManager with fixes and satellite status.
 */
public class DeviceGps {
	private final AppHarness h;
	private long clock;
	/** The service started last; Android ends it when the app stops it (see stopService). */
	private static org.robolectric.android.controller.ServiceController<LocationService> service;

	public DeviceGps(AppHarness h) {
		this.h = h;
	}

	public LocationManager manager() {
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	/** Runs the location service the app started; true when it was started. */
	public boolean startService() {
		h.waitFor(new AppHarness.Condition() {
			public boolean met() {
				return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null;
			}
		});
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		if (intent == null)
			return false;
		run(intent);
		return awaitListening();
	}

	/** Creates and starts the service for the intent the app started (stopService ends it). */
	public static LocationService run(Intent intent) {
		service = Robolectric.buildService(LocationService.class, intent).create().startCommand(0, 1);
		return service.get();
	}

	/**
	 * Waits until the app's provider listens to the GPS: fixes and the satellite status (it
	 * registers both, one after the other, once the service runs).
	 */
	public boolean awaitListening() {
		return h.waitFor(new AppHarness.Condition() {
			public boolean met() {
				return !shadowOf(manager()).getLocationUpdateListeners().isEmpty() && statusListened();
			}
		});
	}

	private static boolean statusListened() {
		try {
			java.lang.reflect.Field f = LocationService.class.getDeclaredField("gnssCallbacks");
			f.setAccessible(true);
			return service != null && !((java.util.Map<?, ?>) f.get(service.get())).isEmpty();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The app's GPS hub is in the state (1 fix, 2 no fix, 3 off, 4 network fix). */
	public static AppHarness.Condition state(final int state) {
		return new AppHarness.Condition() {
			public boolean met() {
				return GpsManager.getInstance().getState() == state;
			}
		};
	}

	/** Ends the service started last (call after AppHarness.stop(): the app stops it on exit). */
	public static void stopService() {
		if (service != null)
			service.destroy();
		service = null;
	}

	/** A fix of the GPS receiver with the satellite count in its extras. */
	public void fix(double lat, double lon, double alt, int satellites) {
		fix(location(LocationManager.GPS_PROVIDER, lat, lon, alt, satellites));
	}

	/** The fix of the GPS receiver as given (see location). */
	public void fix(Location l) {
		shadowOf(manager()).simulateLocation(l);
		handled();
	}

	/**
	 * Lets the app handle what the receiver told: its listeners run on the main looper and queue
	 * the fix and state dispatches as location work, which runs in order: a mark queued behind
	 * them has run when they are done.
	 */
	private void handled() {
		shadowOf(Looper.getMainLooper()).idle();
		final AtomicBoolean done = new AtomicBoolean();
		TaskScheduler.schedule(new Runnable() {
			public void run() {
				done.set(true);
			}
		}, SchedulerPriorities.LOCATION);
		h.waitFor(new AppHarness.Condition() {
			public boolean met() {
				return done.get();
			}
		});
		h.settle();
	}

	public Location location(String provider, double lat, double lon, double alt, int satellites) {
		Location l = new Location(provider);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setAltitude(alt);
		l.setAccuracy(8);
		l.setSpeed(2.5f);
		l.setTime(System.currentTimeMillis());
		clock += 2000000000L;
		l.setElapsedRealtimeNanos(clock);
		Bundle extras = new Bundle();
		extras.putInt("satellites", satellites);
		l.setExtras(extras);
		return l;
	}

	/** A GNSS status with six satellites in view, the first used of them in the fix. */
	public void satellites(int used) {
		GnssStatus.Builder b = new GnssStatus.Builder();
		for (int i = 0; i < 6; i++)
			b.addSatellite(GnssStatus.CONSTELLATION_GPS, i + 1, 30f, 45f, 90f, true, true, i < used, false, 0f, false, 0f);
		shadowOf(manager()).simulateGnssStatus(b.build());
		handled();
	}
}
