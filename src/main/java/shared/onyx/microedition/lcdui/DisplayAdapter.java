package shared.onyx.microedition.lcdui;

import javax.microedition.ui.Displayable;

/** What the app needs of the display: the current screen and showing another. */
public interface DisplayAdapter {
	Displayable getCurrent();

	void setCurrent(Displayable screen);
}
