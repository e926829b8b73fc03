package shared.onyx.langjava;

import shared.onyx.lang.StringTableManager;

/**
 * The app's texts (German). Generated from StringTable.properties beside this class, which
 * StringTableManager loads into these fields when the class is loaded.
 */
public class StringTable {
	public static String UNKNOWN_HEADER;
	public static String UNKNOWN_POINTS_TYPE;
	public static String UNSUPPORTED_TRACK_TYPE;
	public static String sortAscending;
	public static String sortDescending;
	public static String trackEnd;
	public static String trackStart;

	static {
		StringTableManager.load(StringTable.class, null);
	}
}
