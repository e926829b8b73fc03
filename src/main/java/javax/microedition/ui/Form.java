package javax.microedition.ui;

/** Form: a screen of items (see ScreenBase). */
public class Form extends ScreenBase {
	public Form(String title) {
		super(title);
	}

	/** A form whose title has a subtitle (null for none) below it in the title bar. */
	public Form(String title, String subtitle) {
		super(title);
		setSubtitle(subtitle);
	}

	/** @param cancelable whether the back key may leave the screen without a back command */
	public Form(String title, boolean cancelable) {
		super(title);
		setCancelable(cancelable);
	}

	/** Cancels what the form does; by default it is closed. */
	public void cancel() {
		hide();
	}

}
