package fendelor.dialogs;

/**
 * Callback run on the UI thread when a dialog or task finishes. The finished task (or screen) is
 * handed in as the source; subclasses override run() or perform().
 */
public abstract class UiTask implements Runnable {
	private Object source;

	public Object getSource() {
		return source;
	}

	/** Sets the source and runs the callback. */
	public void run(Object source) {
		this.source = source;
		run();
	}

	public void run() {
		perform();
	}

	public void perform() {
	}
}
