package fendelor.dialogs;

import android.content.Context;
import android.graphics.Typeface;
import android.os.PowerManager;

import javax.microedition.midlet.MIDlet;
import javax.microedition.ui.TaskRunner;
import javax.microedition.ui.Command;
import javax.microedition.ui.Display;
import javax.microedition.ui.Displayable;

import shared.onyx.lang.StringTable;

/**
 * Static facade of the app's display: shared commands, the UI thread, the screen navigator
 * (DisplayManager), the busy indicator and the main window with its main (map) screen.
 */
public class App {

	public static final Command backCommand = new Command(StringTable.back, 2, 1);
	public static final Command BACK = backCommand;
	public static final Command BACK_COMMAND = backCommand;
	public static final Command cancelCommand = Dialogs.cancelCommand;
	public static final Command selectCommand = new Command(StringTable.SELECT, 8, 1);
	public static final Command exitCommand = new Command(StringTable.exit, 7, 10);

	/** Font of the label/value rows of info forms (GPS data). */
	public static final Typeface infoFont = Typeface.MONOSPACE;

	public static final App mainWindow = new App();
	public static final WakeLock wakeLock = new WakeLock();
	public static final Busy progressIndicator = new Busy();
	public static final Busy busyIndicator = progressIndicator;

	/** The main (map) screen; the map controller sets it when it builds its screen. */
	public Displayable mainScreen;

	public static App getInstance() {
		return mainWindow;
	}

	public static App instance() {
		return mainWindow;
	}

	public static App getMainWindow() {
		return mainWindow;
	}

	/**
	 * The screen navigator, made from the current display when NavBrowser has not set one up; null
	 * while there is no display.
	 */
	public static DisplayManager getDisplay() {
		if (DisplayManager.getInstance() == null && Display.active != null) {
			DisplayManager.init(Display.active);
		}
		return DisplayManager.getInstance();
	}

	public static DisplayManager display() {
		return getDisplay();
	}

	public static DisplayManager getNavigator() {
		return getDisplay();
	}

	public static DisplayManager navigator() {
		return getDisplay();
	}

	public DisplayManager getDisplayManager() {
		return getDisplay();
	}

	public void show(Displayable screen) {
		getDisplay().show(screen);
	}

	public void setCurrent(Displayable screen) {
		getDisplay().setCurrent(screen);
	}

	public Displayable getCurrent() {
		DisplayManager d = getDisplay();
		return d != null ? d.getCurrent() : null;
	}

	public Displayable getCurrentScreen() {
		return getCurrent();
	}

	/** Runs r now when called on the UI thread, else posts it there. */
	public static void runOnUiThread(Runnable r) {
		TaskRunner.instance.runOnUiThread(r);
	}

	/** Posts r to the UI thread; it runs after the current event. */
	public static void invokeLater(Runnable r) {
		TaskRunner.instance.post(r);
	}

	public static void runLater(Runnable r) {
		invokeLater(r);
	}

	public static void post(Runnable r) {
		invokeLater(r);
	}

	/** Returns to the screen shown before the current one (the main screen when none is left). */
	public static void goBack() {
		DisplayManager d = getDisplay();
		if (d != null) {
			d.back();
		}
	}

	/** Closes the current screen. */
	public static void dismiss() {
		goBack();
	}

	public static void showMain() {
		DisplayManager d = getDisplay();
		if (d != null && mainWindow.mainScreen != null) {
			d.show(mainWindow.mainScreen);
		}
	}

	/** Opens a web page (a URL) in the platform browser. */
	public static void openPage(String url) {
		Dialogs.openPlatformRequest(url);
	}

	public static void showBusy(boolean on, String text) {
		DisplayManager.setProgress(on, text);
	}

	public static void setBusy(boolean on, String text) {
		DisplayManager.setProgress(on, text);
	}

	public static void showProgress(boolean on, String text) {
		DisplayManager.setProgress(on, text);
	}

	/** True once the user cancelled the busy indicator shown last. */
	public static boolean isCancelled() {
		return DisplayManager.isProgressCancelled();
	}

	/** Busy indicator without text. */
	public static class Busy {
		public void show() {
			DisplayManager.setProgress(true, null);
		}

		public void hide() {
			DisplayManager.hideProgress();
		}

		public void showBusy() {
			show();
		}

		public void hideBusy() {
			hide();
		}
	}

	/** Keeps the CPU running (for servers that must answer while the screen is off). */
	public static class WakeLock {
		private PowerManager.WakeLock lock;

		public synchronized void acquire() {
			Context c = MIDlet.getActivityContext();
			if (lock == null && c != null) {
				lock = ((PowerManager) c.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "navbr:app");
			}
			if (lock != null && !lock.isHeld()) {
				lock.acquire();
			}
		}

		public synchronized void release() {
			if (lock != null && lock.isHeld()) {
				lock.release();
			}
		}
	}
}
