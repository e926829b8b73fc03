package fendelor.rating;

import shared.onyx.app.Log;

import fendelor.dialogs.DisplayManager;

/**
 * Work that runs in the background while the busy indicator shows its label; a failure is
 * reported under the label.
 */
public abstract class ProgressTask implements Runnable {
	private final String label;

	public ProgressTask(String label) {
		this.label = label;
	}

	public abstract void execute() throws Exception;

	public void start() {
		DisplayManager.setProgress(true, label);
		new Thread(this, "ProgressTask " + label).start();
	}

	public void run() {
		try {
			execute();
		} catch (Exception e) {
			Log.reportError(label, e);
		} finally {
			DisplayManager.hideProgress();
		}
	}
}
