package shared.onyx.platform;

import fendelor.rating.Settings;
import shared.onyx.lang.StringTable;

/**
 * Where the maps come from: the maps on the device or an online tile source. The chosen one is
 * kept in the setting "map.source" (its name).
 */
public class MapSource {
	private static final MapSource[] ALL = { new MapSource(StringTable.mapSourceDevice, false),
			new MapSource("OpenStreetMap", true), new MapSource("OpenCycleMap", true) };

	private final String name;
	private final boolean online;

	private MapSource(String name, boolean online) {
		this.name = name;
		this.online = online;
	}

	public static MapSource[] getAll() {
		return ALL.clone();
	}

	/** The chosen source; the device maps until another is chosen. */
	public static MapSource getCurrent() {
		String name = Settings.getInstance().getString("map.source");
		for (MapSource s : ALL)
			if (s.name.equals(name))
				return s;
		return ALL[0];
	}

	public static void setCurrent(MapSource source) {
		Settings.getInstance().setString("map.source", source.name);
	}

	public String getName() {
		return name;
	}

	/** Its maps are loaded from the net. */
	public boolean isOnline() {
		return online;
	}
}
