package app.map;

import shared.onyx.app.PropertyDescriptor;
import shared.onyx.lang.StringTable;

import fendelor.apps.common.MapPreferencesAccess;
import fendelor.apps.navBrowser.NavBrowser;
import fendelor.rating.Settings;

/**
 * The map settings: whether missing tiles of the shown map are loaded from the server while the
 * map is viewed (setting "map tiles online", map group).
 */
public class MapPreferences implements MapPreferencesAccess {
	public static final String ONLINE_TILES = "map tiles online";

	private final Settings settings;

	public MapPreferences(NavBrowser app, Settings settings) {
		this.settings = settings;
		settings.register(ONLINE_TILES, "true", new PropertyDescriptor(16, 2, 2, StringTable.mapTilesOnline, StringTable.mapTilesOnlineHelp));
	}

	/** The setting as the map views read it; true when no preferences were made yet. */
	public static boolean onlineTiles() {
		return !"false".equals(Settings.getInstance().get(ONLINE_TILES));
	}
}
