package shared.onyx.media;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

/** Keeps the screen light on while the app asks for it (for example while navigating). */
public class LightController {
	private final Context context;
	private boolean on;

	public LightController(Context context) {
		this.context = context;
	}

	public void keepOn(boolean keep) {
		on = keep;
		if (context instanceof Activity) {
			final Activity a = (Activity) context;
			a.runOnUiThread(new Runnable() {
				public void run() {
					if (on)
						a.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					else
						a.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
			});
		}
	}

	public void release() {
		if (on)
			keepOn(false);
	}
}
