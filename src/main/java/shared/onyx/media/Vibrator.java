/*
 * Wraps the system vibrator service; with a null context there is no vibrator and cancel does
 * nothing.
 */
package shared.onyx.media;

import android.content.Context;

/** The device's vibration motor. */
public class Vibrator {
	private final android.os.Vibrator vibrator;

	public Vibrator(Context context) {
		vibrator = context == null ? null : (android.os.Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
	}

	public void cancel() {
		if (vibrator != null)
			vibrator.cancel();
	}
}
