package onyx.platform;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Locale;
import java.util.UUID;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.UserManager;
import android.provider.Settings.Secure;
import android.widget.Toast;

import javax.microedition.midlet.MIDlet;
import javax.microedition.ui.TaskRunner;

import shared.onyx.display.LayoutProperties;

/**
 * The facts and services of the platform the app runs on (here always Android). One object,
 * reached as INSTANCE, instance or current; SystemBridge, PlatformBridge, Environment and
 * PlatformInfo are other names of it.
 */
public class Platform {
	public static final Platform INSTANCE = new Platform();
	public static final Platform instance = INSTANCE;
	public static final Platform current = INSTANCE;

	private static final String PREFS = "platform";
	private static final String CHANNEL = "messages";
	private static int notificationId = 1;

	private Boolean deviceIdEnabled;
	private LayoutProperties displayProperties;

	protected Platform() {
	}

	/** Drops what was read from the device, so the next use reads it again. */
	public static void release() {
		INSTANCE.deviceIdEnabled = null;
		INSTANCE.displayProperties = null;
	}

	public void initialize() {
		deviceIdEnabled = null;
		isDeviceIdEnabled();
	}

	private static Context context() {
		return MIDlet.getActivityContext();
	}

	public Locale getLocale() {
		return Locale.getDefault();
	}

	public boolean isAndroid() {
		return true;
	}

	public boolean isEmbedded() {
		return false;
	}

	public boolean isDesktop() {
		return false;
	}

	public boolean isLimited() {
		return false;
	}

	/** One screen at a time, as on a phone. */
	public boolean isSingleScreen() {
		return true;
	}

	public boolean supportsDisplayFormats() {
		return true;
	}

	/** Position messages go out as SMS, so they need telephony. */
	public boolean supportsNms() {
		return MIDlet.hasTelephonyFeature();
	}

	public boolean supportsVectorMaps() {
		return true;
	}

	public boolean hasProgressIndicator() {
		return true;
	}

	/** Zoom buttons are shown where the screen cannot pinch. */
	public boolean hasControlsPanel() {
		return !MIDlet.hasMultiTouch();
	}

	/** Screens narrower than 360 dp get the compact layout. */
	public boolean isCompactLayout() {
		Context c = context();
		if (c == null)
			return false;
		android.util.DisplayMetrics m = c.getResources().getDisplayMetrics();
		return Math.min(m.widthPixels, m.heightPixels) / m.density < 360;
	}

	public boolean isHighEnd() {
		Context c = context();
		if (c == null)
			return false;
		ActivityManager am = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);
		return am != null && !am.isLowRamDevice() && am.getMemoryClass() >= 256;
	}

	/** Android 6 and later may stop background GPS to save battery; the user gets a hint. */
	public boolean needsRecordingHint() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
	}

	public boolean isHuaweiAndroid8() {
		return "HUAWEI".equalsIgnoreCase(Build.MANUFACTURER) && (Build.VERSION.SDK_INT == Build.VERSION_CODES.O || Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1);
	}

	/** A user that may not send SMS cannot use position messages. */
	public boolean isRestricted() {
		Context c = context();
		if (c == null)
			return false;
		UserManager um = (UserManager) c.getSystemService(Context.USER_SERVICE);
		return um != null && um.getUserRestrictions().getBoolean(UserManager.DISALLOW_SMS, false);
	}

	/** Store pages (rating, add-on apps) can be opened. */
	public boolean isSupported() {
		return supportsMarketLinks();
	}

	public static boolean supportsMarketLinks() {
		return true;
	}

	/** A trusted platform binds licences to the real device id. */
	public boolean isTrusted() {
		return isDeviceIdEnabled();
	}

	public boolean isHtmlOutput() {
		return false;
	}

	public boolean skipsMarkerCheck() {
		return false;
	}

	public LayoutProperties getDisplayProperties() {
		if (displayProperties == null)
			displayProperties = new LayoutProperties();
		return displayProperties;
	}

	public void log(String text) {
		android.util.Log.i("navbr", text == null ? "null" : text);
	}

	public String getStackTrace(Throwable t) {
		StringWriter w = new StringWriter();
		t.printStackTrace(new PrintWriter(w));
		return w.toString();
	}

	public void execute(Runnable r) {
		new Thread(r, "platform").start();
	}

	private SharedPreferences prefs() {
		Context c = context();
		return c == null ? null : c.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public boolean isDeviceIdEnabled() {
		if (deviceIdEnabled == null) {
			SharedPreferences p = prefs();
			deviceIdEnabled = p == null || p.getBoolean("deviceId", true);
		}
		return deviceIdEnabled;
	}

	public void enableDeviceId() {
		setDeviceIdEnabled(true);
	}

	public void disableDeviceId() {
		setDeviceIdEnabled(false);
	}

	private void setDeviceIdEnabled(boolean on) {
		deviceIdEnabled = on;
		SharedPreferences p = prefs();
		if (p != null)
			p.edit().putBoolean("deviceId", on).apply();
	}

	/**
	 * The Android id while the device id is enabled, else an id made once for this installation.
	 * The argument is not used.
	 */
	public String getDeviceId(Object unused) {
		Context c = context();
		if (isDeviceIdEnabled() && c != null) {
			String id = Secure.getString(c.getContentResolver(), Secure.ANDROID_ID);
			if (id != null && id.length() > 0)
				return id;
		}
		SharedPreferences p = prefs();
		if (p == null)
			return null;
		String id = p.getString("installId", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			p.edit().putString("installId", id).apply();
		}
		return id;
	}

	/** A short message that goes away by itself (long when asked). */
	public void showMessage(final String title, final String text, final boolean longer) {
		final Context c = context();
		if (c == null)
			return;
		TaskRunner.instance.post(new Runnable() {
			public void run() {
				String msg = title == null || title.length() == 0 ? text : title + "\n" + text;
				Toast.makeText(c, msg, longer ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
			}
		});
	}

	public boolean hasNotifications() {
		return context() != null;
	}

	/** A status-bar notification; with inform it also sounds and vibrates. */
	public void showNotification(String title, String text, boolean inform) {
		Context c = context();
		if (c == null)
			return;
		NotificationManager nm = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
		if (nm == null)
			return;
		Notification.Builder b;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			nm.createNotificationChannel(new NotificationChannel(CHANNEL, "Meldungen", NotificationManager.IMPORTANCE_DEFAULT));
			b = new Notification.Builder(c, CHANNEL);
		} else {
			b = new Notification.Builder(c);
		}
		b.setSmallIcon(onyx.resources.R.drawable.logo).setContentTitle(title).setContentText(text)
				.setStyle(new Notification.BigTextStyle().bigText(text)).setAutoCancel(true);
		if (inform)
			b.setDefaults(Notification.DEFAULT_ALL);
		nm.notify(notificationId++, b.build());
	}
}
