package shared.onyx.media;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

/**
 * The app's media session (headset buttons while guidance speaks). While it is active in the
 * background the foreground notification is shown.
 */
public class MediaSession {
	private static final int NOTIFICATION_ID = 4711;
	private final Context context;
	private android.media.session.MediaSession session;

	public MediaSession(Context context) {
		this.context = context;
	}

	public synchronized boolean isActive() {
		return session != null && session.isActive();
	}

	/** Keeps the session running behind the given notification. */
	public synchronized void moveToBackground(Notification notification) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (nm != null && notification != null && isActive())
			nm.notify(NOTIFICATION_ID, notification);
	}

	public synchronized void stop() {
		if (session != null) {
			session.setActive(false);
			session.release();
			session = null;
		}
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (nm != null)
			nm.cancel(NOTIFICATION_ID);
	}
}
