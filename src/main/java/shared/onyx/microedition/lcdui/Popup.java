package shared.onyx.microedition.lcdui;

import shared.onyx.app.Transition;

/**
 * A form opened over the map at a place (x, y: where it starts) and closed again by the map.
 */
public interface Popup {
	void open(int x, int y, Transition transition);

	void close();
}
