package onyx.microedition.lcdui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.Window;

/** Follows the screen going off and on; when it comes back the window is drawn anew. */
public class ScreenReceiver extends BroadcastReceiver {
	public static volatile boolean screenOn = true;
	private final Window window;

	public ScreenReceiver(Window window) {
		this.window = window;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
			screenOn = false;
		} else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
			screenOn = true;
			if (window != null && window.peekDecorView() != null)
				window.getDecorView().invalidate();
		}
	}
}
