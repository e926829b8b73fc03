package shared.onyx.overlay;

import shared.onyx.app.StringList;

/**
 * The overlay items collected from a track.
 */
public class OverlayList {
	private final StringList<OverlayItem> items = new StringList<OverlayItem>();

	public void add(OverlayItem item) {
		items.add(item);
	}

	public StringList<OverlayItem> getItems() {
		return items;
	}
}
