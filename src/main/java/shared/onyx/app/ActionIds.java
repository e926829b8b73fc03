package shared.onyx.app;

/** Ids of actions and events of the app's modules. */
public final class ActionIds {
	/** Also the action's name in the menus. */
	public static final String START_NAVIGATION = shared.onyx.lang.StringTable.menuStartNavigation;
	public static final String TRACK_SEARCH = "track.search";

	private ActionIds() {
	}
}
