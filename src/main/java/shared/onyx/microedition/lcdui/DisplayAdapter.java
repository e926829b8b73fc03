package shared.onyx.microedition.lcdui;

import javax.microedition.ui.v;

/** What the app needs of the display: the current screen and showing another. */
public interface DisplayAdapter {
	v getCurrent();

	void setCurrent(v screen);
}
