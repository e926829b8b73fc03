package shared.onyx.display;

import javax.microedition.ui.Graphics;

/**
 * Where the map screen places its overlays: anchors are the J2ME bits of Graphics (TOP, LEFT ...).
 * The info banner and button bar sit top left, the compass top right, the scale bottom left; the
 * map view is centred.
 */
public class LayoutProperties {
	public int getOverlayAlignment() {
		return Graphics.TOP | Graphics.LEFT;
	}

	public int getCompassAlignment() {
		return Graphics.TOP | Graphics.RIGHT;
	}

	public int getScaleAlignment() {
		return Graphics.BOTTOM | Graphics.LEFT;
	}

	public int getHorizontalGravity() {
		return Graphics.HCENTER;
	}

	public int getVerticalGravity() {
		return Graphics.VCENTER;
	}
}
