package fendelor.dialogs;

import javax.microedition.ui.Form;
import javax.microedition.ui.Image;

import fendelor.rating.IconLoader;

/**
 * Start screen with the app's logo. start() shows it for a moment and then calls onFinished() on
 * a background thread, where the app's start-up runs.
 */
public class SplashScreen extends Form implements Runnable {
	private static final long SHOW_MS = 1000;

	private final String image;
	private boolean prepared;

	public SplashScreen(String title, String image) {
		super(title);
		this.image = image;
	}

	/** Puts the logo on the screen. */
	public void prepare() {
		if (!prepared && image != null) {
			Image logo = IconLoader.loadPlain(image);
			if (logo != null) {
				append(logo);
			}
			prepared = true;
		}
	}

	public void start() {
		new Thread(this, "SplashScreen").start();
	}

	/** Shows the splash again and runs the start-up once more. */
	public void restart() {
		prepare();
		showDialog();
		start();
	}

	public void run() {
		try {
			Thread.sleep(SHOW_MS);
		} catch (InterruptedException e) {
		}
		onFinished();
	}

	/** Called once the splash time is over; the app starts here. */
	public void onFinished() {
	}
}
