package shared.onyx.files;

import shared.onyx.lang.StringTable;
import shared.onyx.util.SortOrder;

/** The orders of the file browser, in the order the sort command steps through them. */
public final class SortOrders {

	public static final SortOrder DEFAULT = new SortOrder("name", StringTable.sortByName, true);
	private static final SortOrder[] ALL = { DEFAULT, new SortOrder("date", StringTable.sortByDate, true),
			new SortOrder("size", StringTable.sortBySize, true) };

	private SortOrders() {
	}

	/** The order a key (from SortOrder.getKey()) stands for; DEFAULT for an unknown key. */
	public static SortOrder fromKey(String key) {
		for (int i = 0; i < ALL.length; i++)
			if (key != null && key.startsWith(ALL[i].getName()))
				return ALL[i].withAscending(!key.endsWith("-"));
		return DEFAULT;
	}

	/** The order after the given one (ascending), after the last the first. */
	public static SortOrder next(SortOrder order) {
		for (int i = 0; i < ALL.length; i++)
			if (ALL[i].getName().equals(order.getName()))
				return ALL[(i + 1) % ALL.length];
		return DEFAULT;
	}
}
