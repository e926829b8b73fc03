package shared.onyx.app;

import shared.onyx.lang.StringTable;

/** Ids and menu titles of the overlay module. */
public final class Ids {
	public static final String overlayToggle = StringTable.overlayToggle;
	public static final String overlayMenu = StringTable.overlayMenu;

	private Ids() {
	}
}
