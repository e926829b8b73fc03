/*
 * Android service that owns the LocationManager and exposes static helpers the app calls in place
 * of the manager. The static instance set in onCreate and the running flag set in onStart gate the
 * location helpers: before both are set, the helpers do nothing or return false, null or the
 * passed status. Registrations and removals are posted to TaskRunner and run later. The service
 * remembers GPS location listeners and bridged GNSS callbacks, so satellite status can be relayed
 * and listeners removed again. onStart also makes the service foreground with an ongoing
 * notification.
 */
package javax.microedition.location;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import javax.microedition.ui.TaskRunner;
import javax.microedition.midlet.MIDlet;

import onyx.app.R;
import onyx.model.ModelRegistry;
import shared.onyx.app.Log;

public class LocationService extends android.app.Service {
	
	/**
	 * Static flag set by onStart and cleared by onDestroy; together with instance it decides
	 * isRunning and every location helper.
	 */
	private static boolean running;
	/**
	 * Notification channel id; the channel is created in onCreate on Android 8 and later, and the
	 * foreground notification builder uses it.
	 */
	private static String channelId = "apemap_channel";
	private final IBinder binder = new LocationBinder();
	private LocationManager locationManager;
	private static LocationService instance;
	private NotificationManager notificationManager;
	/**
	 * GPS-provider location listeners in insertion order; the GNSS bridge in addStatusListener
	 * tells them when satellites in the fix appear or vanish.
	 */
	private final java.util.Set<LocationListener> gpsListeners = new java.util.LinkedHashSet<LocationListener>();
	/**
	 * Maps each GpsStatus.Listener to the GnssStatus.Callback built for it when the legacy
	 * listener was refused, so removeGpsListener can unregister the right callback.
	 */
	private final java.util.Map<GpsStatus.Listener, GnssStatus.Callback> gnssCallbacks = new java.util.HashMap<GpsStatus.Listener, GnssStatus.Callback>();
	
	public IBinder onBind(Intent arg0) {
		return binder;
	}

	public void onCreate() {
		super.onCreate();
		if (locationManager == null)
			locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE); 

		// Publishing the instance is not enough for the helpers; they also wait for running, which
		// onStart sets.
		instance = this;	
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Channels are needed from Android 8 on; IMPORTANCE_LOW keeps the ongoing notification
		// from making a sound.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			NotificationChannel notificationChannel = new NotificationChannel(channelId, "apemap", NotificationManager.IMPORTANCE_LOW);
			notificationChannel.setDescription("apemap GPS");
			notificationManager.createNotificationChannel(notificationChannel);
		}
	}		
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		instance.showForegroundNotification();
		running = true;
	}

	public void onDestroy() {
		// Foreground is left and running is cleared only when onCreate obtained a manager.
		// instance stays set, so only running going false makes isRunning false.
		if (this.locationManager != null) {
			stopForeground(true);
			running = false;
		}
	}

	public static void stopServiceAsync(final Intent intent) {
		// The context is taken now: the activity's onDestroy clears it before this runs.
		final Context context = MIDlet.getActivityContext();
		// The stop runs later on TaskRunner and is skipped if the captured context or the intent
		// is null.
		TaskRunner.instance.post(new Runnable() {
			public void run() {
				if (context != null && intent != null)
					context.stopService(intent);
			}
		});
	}

	public static boolean isRunning() {
		return instance != null && running;
	}

	/** Starts the service unless it runs; the location helpers work once onStart has run. */
	public static void start(Intent intent) {
		// isRunning turns true only after onStart, so a second call made before that also calls
		// startService.
		if (!isRunning() && MIDlet.getActivityContext() != null && intent != null) {
			MIDlet.getActivityContext().startService(intent);
		}
	}

	public static boolean isProviderEnabled(String provider) {	
		// Queried directly instead of being posted, so the answer reflects the provider state at
		// the time of the call.
		if (instance != null && running)
			return instance.locationManager.isProviderEnabled(provider);
		return false;	
	}

	public static void removeLocationUpdates(final LocationListener listener) {
		// Nothing is posted when the service is not running, the listener is null or no TaskRunner
		// exists.
		if (instance != null && running && listener != null && TaskRunner.instance != null) {
			TaskRunner.instance.post(new Runnable() {
					public void run() {
						// Dropping the listener from the set first stops bridged satellite status
						// from reaching it.
						instance.gpsListeners.remove(listener);
						instance.locationManager.removeUpdates(listener);
					}
				});
		}
	}

	public static void requestLocationUpdates(final String provider, final long minTime, final float minDistance,
											  final LocationListener listener) {
		if (instance != null && running) {
			TaskRunner.instance.post(new Runnable() {
					@SuppressLint("MissingPermission")
					public void run() {
						if (listener != null) {
							instance.locationManager.requestLocationUpdates(
								provider, minTime, minDistance, listener);
							// Only GPS-provider listeners are remembered, so only they receive the
							// bridged AVAILABLE / TEMPORARILY_UNAVAILABLE changes.
							if (LocationManager.GPS_PROVIDER.equals(provider))
								instance.gpsListeners.add(listener);
						}
					}
				});
		}	
	}

	public static boolean addGpsListener(final GpsStatus.Listener listener) {
		if (instance != null && running) {
			TaskRunner.instance.post(new Runnable() {
					@SuppressLint("MissingPermission")
					@Override
					public void run() {
						if (listener != null)
							instance.addStatusListener(listener);
					}
				});
		}
		// Returns true even when the service is not running and nothing was posted.
		return true;
	}

	public static void removeGpsListener(final GpsStatus.Listener listener) {
		if (instance != null && running && listener != null) {
			TaskRunner.instance.post(new Runnable() {
					public void run() {
						// A mapped callback means the listener was bridged. Otherwise it was added
						// as a legacy listener or never added at all.
						GnssStatus.Callback callback = instance.gnssCallbacks.remove(listener);
						if (callback != null)
							instance.locationManager.unregisterGnssStatusCallback(callback);
						else
							try {
								instance.locationManager.removeGpsStatusListener(listener);
							} catch (UnsupportedOperationException e) {
								// none was added (refused from Android 12 on)
							}
					}
				});
		}
	}

	@SuppressLint("MissingPermission")
	public static GpsStatus getGpsStatus(GpsStatus status) {
		// When not running, the passed status comes back unchanged. When running but the legacy
		// call is refused, the result is null.
		if (instance != null && running) {
			try {
				return instance.locationManager.getGpsStatus(status);
			} catch (UnsupportedOperationException e) {
				return null; // refused from Android 12 on: no satellite list
			}
		}
		return status; 
	}

	@SuppressLint("MissingPermission")
	public static Location getLastKnownLocation(String provider) {
		if (instance != null && running)
			return instance.locationManager.getLastKnownLocation(provider);
		return null;
	}

	/**
	 * Android 12 and later refuse GpsStatus listeners (apps targeting it): the GNSS status events
	 * are then handed on to the listener as the matching GpsStatus events. As Android 10 and later
	 * no longer report the GPS provider's status, a change between no satellite and some used in
	 * the fix is told to the GPS location listeners as TEMPORARILY_UNAVAILABLE / AVAILABLE (with
	 * the count as extra "satellites").
	 */
	@SuppressLint("MissingPermission")
	private void addStatusListener(final GpsStatus.Listener listener) {
		try {
			// The legacy call is tried first; an UnsupportedOperationException marks the refusal
			// that switches to the GNSS bridge.
			locationManager.addGpsStatusListener(listener);
		} catch (UnsupportedOperationException e) {
			GnssStatus.Callback callback = new GnssStatus.Callback() {
				public void onStarted() {
					listener.onGpsStatusChanged(GpsStatus.GPS_EVENT_STARTED);
				}
				public void onStopped() {
					listener.onGpsStatusChanged(GpsStatus.GPS_EVENT_STOPPED);
				}
				public void onFirstFix(int ttffMillis) {
					listener.onGpsStatusChanged(GpsStatus.GPS_EVENT_FIRST_FIX);
				}
				// Used-in-fix count from the previous report. It starts at 0, so the first report
				// with any satellite used sends AVAILABLE.
				private int inFix;

				public void onSatelliteStatusChanged(GnssStatus status) {
					int used = 0;
					for (int i = 0; i < status.getSatelliteCount(); i++)
						if (status.usedInFix(i))
							used++;
					// Only a change across zero is reported. For counts 0, 0, 4, 6, 0, AVAILABLE
					// with satellites=4 goes out at the 4 and TEMPORARILY_UNAVAILABLE with
					// satellites=0 at the last 0; the 6 sends nothing.
					if ((used > 0) != (inFix > 0)) {
						android.os.Bundle extras = new android.os.Bundle();
						extras.putInt("satellites", used);
						// Iterates over a copy of the set, so a listener changing it during the
						// call cannot disturb the loop.
						for (LocationListener l : gpsListeners.toArray(new LocationListener[0]))
							l.onStatusChanged(LocationManager.GPS_PROVIDER, used > 0 ? android.location.LocationProvider.AVAILABLE
									: android.location.LocationProvider.TEMPORARILY_UNAVAILABLE, extras);
					}
					inFix = used;
					listener.onGpsStatusChanged(GpsStatus.GPS_EVENT_SATELLITE_STATUS);
				}
			};
			// The callback is mapped before it is registered, so a later removeGpsListener can
			// find it.
			gnssCallbacks.put(listener, callback);
			// The main-looper handler makes every bridged event arrive on the main thread.
			locationManager.registerGnssStatusCallback(callback, new android.os.Handler(android.os.Looper.getMainLooper()));
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void showForegroundNotification() {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			CharSequence text = getText(R.string.local_service_started);	
			try {
				// The notification is built only when the registry has an activity, and tapping it
				// opens that activity's class. Otherwise startForeground is not called.
				if (ModelRegistry.getInstance() != null && ModelRegistry.getInstance().getActivity() != null) {
					Class clazz = ModelRegistry.getInstance().getActivity().getClass();
					PendingIntent contentIntent = PendingIntent.getActivity(
						this, 0,
						new Intent(this, clazz), Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
					Notification notification = new NotificationCompat.Builder(this, channelId)
						.setSmallIcon(R.drawable.logo)
						.setContentTitle(getText(R.string.service_name))
						.setContentText(text)
						.setPriority(NotificationCompat.PRIORITY_DEFAULT)
						.setContentIntent(contentIntent)
						.setAutoCancel(false)
						.setOngoing(true)
						.build();

					// The same id is used for startForeground and notify, so both refer to one
					// notification.
					startForeground(R.string.local_service_started, notification);
					notificationManager.notify(R.string.local_service_started, notification);
				}
			} catch (Exception e) {
				// Any failure is only logged, and the service goes on running without the
				// foreground notification.
				Log.logErrorDetail("ERR: ", e);
			}
		}
	}

	/**
	 * onBind returns this binder. It carries no methods, so binding gives a connection but no
	 * calls into the service.
	 */
	public class LocationBinder extends Binder {
	}
}
