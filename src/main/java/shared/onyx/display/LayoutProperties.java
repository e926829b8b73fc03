package shared.onyx.display;

import javax.microedition.ui.ad;

/**
 * Where the map screen places its overlays: anchors are the J2ME bits of ad (TOP, LEFT ...).
 * The info banner and button bar sit top left, the compass top right, the scale bottom left; the
 * map view is centred.
 */
public class LayoutProperties {
	public int getOverlayAlignment() {
		return ad.TOP | ad.LEFT;
	}

	public int getCompassAlignment() {
		return ad.TOP | ad.RIGHT;
	}

	public int getScaleAlignment() {
		return ad.BOTTOM | ad.LEFT;
	}

	public int getHorizontalGravity() {
		return ad.HCENTER;
	}

	public int getVerticalGravity() {
		return ad.VCENTER;
	}
}
