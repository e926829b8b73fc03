package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

/**
 * Stand-in for the app's short notification-builder names: hands on to the real
 * support-compat NotificationCompat.Builder.
 */
public class u {
	public static class b_2 {
		private final NotificationCompat.Builder builder;

		public b_2(Context context, String channelId) {
			builder = new NotificationCompat.Builder(context, channelId);
		}

		/** small icon */
		public b_2 a(int icon) {
			builder.setSmallIcon(icon);
			return this;
		}

		/** title */
		public b_2 a(CharSequence title) {
			builder.setContentTitle(title);
			return this;
		}

		/** text */
		public b_2 b(CharSequence text) {
			builder.setContentText(text);
			return this;
		}

		/** priority */
		public b_2 b(int priority) {
			builder.setPriority(priority);
			return this;
		}

		public b_2 a(PendingIntent intent) {
			builder.setContentIntent(intent);
			return this;
		}

		/** auto cancel */
		public b_2 b(boolean autoCancel) {
			builder.setAutoCancel(autoCancel);
			return this;
		}

		/** ongoing */
		public b_2 a(boolean ongoing) {
			builder.setOngoing(ongoing);
			return this;
		}

		public Notification b() {
			return builder.build();
		}
	}
}
