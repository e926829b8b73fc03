package fendelor.navigation;

import shared.onyx.lang.StringTable;
import shared.onyx.navigation.NavigationData;

/**
 * The ways to navigate to a waypoint: none, straight line, along a route.
 */
public class Navigations {
	public static final NavigationData NONE = new NavigationData(0, StringTable.navigationNone);
	public static final NavigationData DIRECT = new NavigationData(1, StringTable.navigationDirect);
	public static final NavigationData ROUTE = new NavigationData(2, StringTable.navigationRoute);
	public static final NavigationData[] ALL = {NONE, DIRECT, ROUTE};

	/** The navigation with that id, NONE for an unknown one. */
	public static NavigationData byId(int id) {
		for (int i = 0; i < ALL.length; i++)
			if (ALL[i].getId() == id)
				return ALL[i];
		return NONE;
	}
}
