package javax.microedition.ui;

import shared.onyx.anim.Animation;
import shared.onyx.lang.StringTable;

/**
 * Displayable: anything the display can show. getView() gives the Android object that shows it
 * (a View put into the activity, or a Dialog shown above it).
 */
public interface v {
	o BACK_COMMAND = new o(StringTable.back, 2, 0);

	void setTicker(av ticker);

	Object getView();

	Object getContentView();

	/** Shows this displayable as the current one. */
	void showDialog();

	/** Hides it and returns to the previous screen. */
	void close();

	/** Hides it without any navigation. */
	void dismissDialog();

	boolean isShown();

	void startAnimation(v nextScreen, int direction, Animation animation);

	void stopAnimation();

	/** Brings it to the front (shows it). */
	default void activate() {
		showDialog();
	}

	/** Disposes the displayable. */
	default void a() {
		dismissDialog();
	}
}
