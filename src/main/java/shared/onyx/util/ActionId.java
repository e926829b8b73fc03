package shared.onyx.util;

import shared.onyx.lang.StringTable;

/** The actions a map can be given (the ids of the app commands that run them). */
public final class ActionId {

	public static final ActionId FIRST_MAP_ACTION = new ActionId(1, StringTable.firstMapAction);
	public static final ActionId SECOND_MAP_ACTION = new ActionId(2, StringTable.secondMapAction);
	public static final ActionId THIRD_MAP_ACTION = new ActionId(3, StringTable.thirdMapAction);

	private final int id;
	private final String label;

	private ActionId(int id, String label) {
		this.id = id;
		this.label = label;
	}

	public int getId() {
		return id;
	}

	public String toString() {
		return label;
	}
}
