package shared.onyx.navigation;

/**
 * How to navigate to a waypoint (see fendelor.navigation.Navigations).
 */
public class NavigationData {
	private final int id;
	private final String label;

	public NavigationData(int id, String label) {
		this.id = id;
		this.label = label;
	}

	public int getId() {
		return id;
	}

	public String getLabel() {
		return label;
	}

	@Override
	public String toString() {
		return label;
	}
}
