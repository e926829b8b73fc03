package fendelor.content.poi.source;

import java.util.LinkedHashMap;

import shared.onyx.app.PropertyFile;
import shared.onyx.data.MapDataStore;

/**
 * The app's POI provider: its categories come from the map data properties (key poi_categories,
 * "id=Name;id=Name").
 */
public class DefaultPoiProvider extends PoiProvider {
	private static DefaultPoiProvider instance;

	private LinkedHashMap<Integer, String> categories;

	public static synchronized DefaultPoiProvider getInstance() {
		if (instance == null) {
			instance = new DefaultPoiProvider();
		}
		return instance;
	}

	@Override
	public synchronized LinkedHashMap<Integer, String> getCategories() {
		if (categories == null) {
			categories = parse(read());
		}
		return categories;
	}

	private static String read() {
		try {
			PropertyFile pf = MapDataStore.getInstance().loadProperties(false);
			return pf != null ? pf.getString("poi_categories") : null;
		} catch (Exception e) {
			return null;
		}
	}

	static LinkedHashMap<Integer, String> parse(String s) {
		LinkedHashMap<Integer, String> m = new LinkedHashMap<Integer, String>();
		if (s != null) {
			for (String def : s.split(";")) {
				int eq = def.indexOf('=');
				if (eq > 0) {
					try {
						m.put(Integer.valueOf(def.substring(0, eq).trim()), def.substring(eq + 1).trim());
					} catch (NumberFormatException e) {
					}
				}
			}
		}
		return m;
	}
}
