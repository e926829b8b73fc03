package fendelor.dialogs;

import android.util.Size;

import app.map.MapScreen;

/**
 * Static access to the main (map) canvas: its input handler and content view, the screen size,
 * progress, and whether 3D is switched off (force2d).
 */
public class Screen {
	public static Size screenSize = new Size(480, 800);
	/** Set when 3D cannot be shown on this device; the map then stays flat. */
	public static boolean force2d;

	private static MapScreen canvas;

	public static void setCanvas(MapScreen c) {
		canvas = c;
	}

	public static MapScreen getCanvas() {
		return canvas;
	}

	/** The view that holds the map content (the canvas itself). */
	public static MapScreen getMainView() {
		return canvas;
	}

	public static void runOnUi(Runnable r) {
		App.runOnUiThread(r);
	}

	public static void showProgress(boolean on, String message) {
		DisplayManager.setProgress(on, message);
	}
}
