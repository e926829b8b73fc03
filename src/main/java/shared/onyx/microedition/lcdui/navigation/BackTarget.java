package shared.onyx.microedition.lcdui.navigation;

import javax.microedition.ui.Displayable;

/** Where a screen goes when it is closed (in place of the screen shown before it). */
public interface BackTarget {
	/** The screen was closed. */
	void onReturn(Displayable closed);
}
