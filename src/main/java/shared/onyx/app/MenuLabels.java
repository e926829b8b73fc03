package shared.onyx.app;

import shared.onyx.lang.StringTable;

/**
 * Labels of the map type menu.
 */
public class MenuLabels {
	public static final String MAP_2D = StringTable.map2d;
	public static final String MAP_3D = StringTable.map3d;
	public static final String MAP_VECTOR = StringTable.mapVector;
}
