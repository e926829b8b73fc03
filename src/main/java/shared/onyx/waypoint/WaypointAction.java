package shared.onyx.waypoint;

/**
 * Something the user can do with a waypoint (a button in the waypoint view).
 */
public abstract class WaypointAction {

	private final String label;

	public WaypointAction(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}

	public abstract void run(Waypoint waypoint);
}
