package app.map;

import fendelor.dialogs.GestureLayer;

/**
 * The view part of the map controls that takes gestures: its gesture layer and where its items
 * gravitate (anchor bits).
 */
public class CompositeView implements shared.onyx.app.View {
	private final GestureLayer gestures;
	private int horizontalGravity, verticalGravity;

	public CompositeView(GestureLayer gestures) {
		this.gestures = gestures;
	}

	public void setGravity(int horizontal, int vertical) {
		horizontalGravity = horizontal;
		verticalGravity = vertical;
	}
}
