package javax.microedition.ui;

/** Ticker: a running text shown in the title area of the screen that holds it. */
public class Ticker {
	private String text;
	private Runnable observer;

	public Ticker(String text) {
		this.text = text;
	}

	/** Sets the text. */
	public void setString(String text) {
		this.text = text;
		Runnable r = observer;
		if (r != null)
			TaskRunner.instance.runOnUiThread(r);
	}

	/** The screen showing the ticker refreshes through this when the text changes. */
	void setObserver(Runnable observer) {
		this.observer = observer;
	}

	@Override
	public String toString() {
		return text == null ? "" : text;
	}
}
