package shared.onyx.microedition.lcdui;

/**
 * Asked first about a press on the canvas; true when it used the press.
 */
public interface PressListener {
	boolean onPointerPressed(int x, int y);
}
