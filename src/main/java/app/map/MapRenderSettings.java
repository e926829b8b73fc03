package app.map;

/**
 * Render settings shared by the map views: the screen density in dpi (set by the map screen).
 */
public class MapRenderSettings {
	public static final int DEFAULT_DENSITY = 160;

	public static int density = DEFAULT_DENSITY;

	public static void release() {
		density = DEFAULT_DENSITY;
	}
}
