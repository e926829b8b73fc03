package javax.microedition.ui;

import shared.onyx.anim.Animation;
import shared.onyx.lang.StringTable;

/**
 * Displayable: anything the display can show. getView() gives the Android object that shows it
 * (a View put into the activity, or a Dialog shown above it).
 */
public interface Displayable {
	Command BACK_COMMAND = new Command(StringTable.back, 2, 0);

	void setTicker(Ticker ticker);

	Object getView();

	Object getContentView();

	/** Shows this displayable as the current one. */
	default void showDialog() {
		Display d = Display.active;
		if (d != null)
			d.setCurrent(this);
	}

	/** Hides it and returns to the previous screen. */
	void close();

	/** Hides it without any navigation. */
	void dismissDialog();

	boolean isShown();

	void startAnimation(Displayable nextScreen, int direction, Animation animation);

	void stopAnimation();

	/** The command listener, or null. */
	default CommandListener getCommandListener() {
		return null;
	}

	/** Hands the command to the command listener. */
	default void fire(Command command) {
		CommandListener l = getCommandListener();
		if (l != null)
			l.commandAction(command, this);
	}

	/** Brings it to the front (shows it). */
	default void activate() {
		showDialog();
	}

}
