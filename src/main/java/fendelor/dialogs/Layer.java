package fendelor.dialogs;

import android.graphics.Point;

import javax.microedition.ui.Graphics;

import app.map.MapScreen;

/**
 * A layer of the map canvas: it paints over the map and gets the canvas' presses, drags and keys
 * first. Until it is put on a canvas its size is the screen size.
 */
public abstract class Layer {
	/** Where the last press happened. */
	protected Point lastPress = new Point();

	private MapScreen host;
	private boolean shown;

	public void attach(MapScreen screen) {
		host = screen;
	}

	public int getLayerWidth() {
		return host != null && host.getWidth() > 0 ? host.getWidth() : Screen.screenSize.getWidth();
	}

	public int getLayerHeight() {
		return host != null && host.getHeight() > 0 ? host.getHeight() : Screen.screenSize.getHeight();
	}

	public void requestRepaint() {
		if (host != null) {
			host.repaint();
		}
	}

	public boolean isShown() {
		return shown && host != null && host.isShown();
	}

	/** J2ME game action of a key code (UP 1, LEFT 2, RIGHT 5, DOWN 6, FIRE 8), 0 for others. */
	public int getGameAction(int keyCode) {
		return host != null ? host.getGameAction(keyCode) : 0;
	}

	public void onShow() {
		shown = true;
	}

	public void onHide() {
		shown = false;
	}

	/** Asks the layer to paint; by default paints at once. */
	public void onPaintRequest(Graphics g) {
		paint(g);
	}

	public abstract void paint(Graphics g);

	/** True when the layer took the press. */
	public boolean onPress(int x, int y) {
		return false;
	}

	/** True when the layer took the drag (otherwise the map moves). */
	public boolean onDrag(int x, int y) {
		return false;
	}

	public boolean canDrag(int x, int y) {
		return false;
	}

	public boolean onKeyPressed(int code) {
		return false;
	}

	/** True when the layer used the back key. */
	public boolean onBack() {
		return false;
	}

	/** Called when the canvas size changed. */
	public void updateLayout() {
	}

	public int getPadding() {
		return 0;
	}

	/** Higher layers are painted later and asked first. */
	public int getLayerZPosition() {
		return 0;
	}

	/** Called on every idle tick of the canvas (counter counts the ticks). */
	public void onIdle(int counter) {
	}
}
