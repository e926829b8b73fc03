package shared.onyx.app;

/** Ids of actions and events of the app's modules. */
public final class ActionIds {
	public static final String START_NAVIGATION = "start.navigation";
	public static final String TRACK_SEARCH = "track.search";

	private ActionIds() {
	}
}
