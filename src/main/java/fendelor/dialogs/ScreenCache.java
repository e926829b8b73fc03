package fendelor.dialogs;

import javax.microedition.ui.Display;

/**
 * The screens the display remembers for going back; release forgets them (the app is restarted,
 * they belong to the old start).
 */
public class ScreenCache {
	public static void release() {
		if (Display.active != null) {
			Display.active.clearHistory();
		}
	}
}
