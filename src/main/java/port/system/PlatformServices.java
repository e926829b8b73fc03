package port.system;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import javax.microedition.midlet.MIDlet;

import shared.onyx.lang.StringTable;
import shared.onyx.media.LightController;
import shared.onyx.media.MediaSession;
import shared.onyx.media.SoundPlayer;
import shared.onyx.media.ToneGenerator;
import shared.onyx.media.Vibrator;

/**
 * The device services (vibration, sound, screen light, tones, media session) of the running
 * activity. The MIDlet makes one in onCreate (MIDlet.platformServices); without it one is made
 * on first use.
 */
public class PlatformServices {
	private static PlatformServices fallback;
	private static final String CHANNEL = "background";

	private final Context context;
	private Vibrator vibrator;
	private SoundPlayer soundPlayer;
	private LightController lightController;
	private ToneGenerator toneGenerator;
	private MediaSession mediaSession;

	protected PlatformServices(Context context) {
		this.context = context;
	}

	public static synchronized PlatformServices getInstance() {
		if (MIDlet.platformServices != null)
			return MIDlet.platformServices;
		if (fallback == null)
			fallback = new PlatformServices(MIDlet.getActivityContext());
		return fallback;
	}

	/** Stops everything and drops the services; they are made again on next use. */
	public static synchronized void release() {
		if (MIDlet.platformServices != null)
			MIDlet.platformServices.stopAll();
		if (fallback != null)
			fallback.stopAll();
		fallback = null;
	}

	public synchronized Vibrator getVibrator() {
		if (vibrator == null)
			vibrator = new Vibrator(context);
		return vibrator;
	}

	public synchronized SoundPlayer getSoundPlayer() {
		if (soundPlayer == null)
			soundPlayer = new SoundPlayer();
		return soundPlayer;
	}

	public synchronized LightController getLightController() {
		if (lightController == null)
			lightController = new LightController(context);
		return lightController;
	}

	public synchronized ToneGenerator getToneGenerator() {
		if (toneGenerator == null)
			toneGenerator = new ToneGenerator();
		return toneGenerator;
	}

	/** Null without a context. */
	public synchronized MediaSession getMediaSession() {
		if (mediaSession == null && context != null)
			mediaSession = new MediaSession(context);
		return mediaSession;
	}

	/** Stops tones, vibration and the media session, and lets the screen light go. */
	public synchronized void stopAll() {
		if (toneGenerator != null)
			toneGenerator.stop();
		if (vibrator != null)
			vibrator.cancel();
		if (lightController != null)
			lightController.release();
		if (mediaSession != null)
			mediaSession.stop();
	}

	/** The notification shown while the app works in the background; it brings the app back. */
	public Notification getForegroundNotification() {
		if (context == null)
			return null;
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder b;
		if (Build.VERSION.SDK_INT >= 26) {
			if (nm != null)
				nm.createNotificationChannel(new NotificationChannel(CHANNEL, StringTable.backgroundChannel, NotificationManager.IMPORTANCE_LOW));
			b = new Notification.Builder(context, CHANNEL);
		} else {
			b = new Notification.Builder(context);
		}
		Intent open = new Intent(context, context.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pi = PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_IMMUTABLE);
		return b.setSmallIcon(onyx.resources.R.drawable.logo).setContentTitle(context.getString(onyx.resources.R.string.app_name))
				.setContentText(StringTable.runningInBackground).setContentIntent(pi).setOngoing(true).build();
	}
}
