package javax.microedition.location;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.u;

import javax.microedition.ui.TaskRunner;
import javax.microedition.midlet.MIDlet;

import onyx.app.R;
import onyx.model.ModelRegistry;
import shared.onyx.app.Log;

/**
 * Service owning the LocationManager. The static helpers reach it through instance and do nothing,
 * or return a fallback, until onStart has set running.
 */
public class LocationService extends android.app.Service {
	
	private static boolean running;
	private static String channelId = "apemap_channel";
	private final IBinder binder = new LocationBinder();
	private LocationManager locationManager;
	private static LocationService instance;
	private NotificationManager notificationManager;
	
	public IBinder onBind(Intent arg0) {
		return binder;
	}

	public void onCreate() {
		super.onCreate();
		// The channel must exist on Android O and later before the foreground notification can be
		// posted to it.
		if (locationManager == null)
			locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE); 

		instance = this;	
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			NotificationChannel notificationChannel = new NotificationChannel(channelId, "apemap", NotificationManager.IMPORTANCE_LOW);
			notificationChannel.setDescription("apemap GPS");
			notificationManager.createNotificationChannel(notificationChannel);
		}
	}		
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// instance was set in onCreate, which the system runs before onStart.
		instance.showForegroundNotification();
		running = true;
	}

	public void onDestroy() {
		if (this.locationManager != null) {
			// running is cleared only when a location manager was obtained.
			stopForeground(true);
			running = false;
		}
	}

	public static void a(Intent intent) { stopServiceAsync(intent); }

	public static void stopServiceAsync(final Intent intent) {
		TaskRunner.instance.post(new Runnable() {
			public void run() {
				// Skipped when no activity context is available, so the service then keeps
				// running.
				if (MIDlet.getActivityContext() != null && intent != null)
					MIDlet.getActivityContext().stopService(intent);
			}
		});
	}

	public static boolean isRunning() {
		return instance != null && running;
	}

	/** Starts the service unless it runs; the location helpers work once onStart has run. */
	public static void start(Intent intent) {
		if (!isRunning() && MIDlet.getActivityContext() != null && intent != null) {
			MIDlet.getActivityContext().startService(intent);
		}
	}

	public static boolean isProviderEnabled(String provider) {	
		if (instance != null && running)
			return instance.locationManager.isProviderEnabled(provider);
		return false;	
	}

	public static void removeLocationUpdates(final LocationListener listener) {
		// Removal runs on the task runner. Requests and GPS listeners are queued there too, so
		// their order is preserved.
		if (instance != null && running && listener != null && TaskRunner.instance != null) {
			TaskRunner.instance.post(new Runnable() {
					public void run() {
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
						if (listener != null)
							instance.locationManager.requestLocationUpdates(
								provider, minTime, minDistance, listener);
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
							instance.locationManager.addGpsStatusListener(listener);
					}
				});
		}
		// Returns true even when the service is not running and nothing is queued.
		return true;
	}

	public static void removeGpsListener(final GpsStatus.Listener listener) {
		if (instance != null && running && listener != null) {
			TaskRunner.instance.post(new Runnable() {
					public void run() {
						instance.locationManager.removeGpsStatusListener(listener);
					}
				});
		}
	}

	@SuppressLint("MissingPermission")
	public static GpsStatus getGpsStatus(GpsStatus status) {
		if (instance != null && running)
			return instance.locationManager.getGpsStatus(status);
		// When not running, the caller's own status object is handed back as is.
		return status; 
	}

	@SuppressLint("MissingPermission")
	public static Location getLastKnownLocation(String provider) {
		if (instance != null && running)
			return instance.locationManager.getLastKnownLocation(provider);
		return null;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void showForegroundNotification() {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			CharSequence text = getText(R.string.local_service_started);	
			try {
				// Without an activity, no notification is built and the service is not moved to
				// the foreground.
				if (ModelRegistry.getInstance() != null && ModelRegistry.getInstance().getActivity() != null) {
					Class clazz = ModelRegistry.getInstance().getActivity().getClass();
					PendingIntent contentIntent = PendingIntent.getActivity(
						this, 0,
						new Intent(this, clazz), 0);
					Notification notification = new u.b_2(this, channelId)
						.a(R.drawable.logo)
						.a(getText(R.string.service_name))
						.b(text)
						.b(0)
						.a(contentIntent)
						.b(false)
						.a(true)
						.b();

					// The same id is used for startForeground and notify, so both refer to one
					// notification.
					startForeground(R.string.local_service_started, notification);
					notificationManager.notify(R.string.local_service_started, notification);
				}
			} catch (Exception e) {
				// A failure is logged and the service keeps running without a foreground
				// notification.
				Log.logErrorDetail("ERR: ", e);
			}
		}
	}

	public class LocationBinder extends Binder {
	}
}
