/*
 * Reads and writes the POI category ids and the radius switch as strings in the shared Settings,
 * through one lazily created instance.
 */
package fendelor.poi;

import shared.onyx.app.StringList;

import fendelor.rating.Settings;

/**
 * Which POI categories the map shows (setting "poi.categories", ids separated by commas) and
 * whether POIs are shown around the position (setting "poi.radius").
 */
public class PoiSettings {
	private static PoiSettings instance;

	public static synchronized PoiSettings getInstance() {
		if (instance == null) {
			instance = new PoiSettings();
		}
		return instance;
	}

	/**
	 * Blank or non-numeric parts are skipped, so "3, x,,7" gives [3, 7]; with no setting the list
	 * is empty.
	 */
	public StringList<Integer> getCategories() {
		StringList<Integer> ids = new StringList<Integer>();
		String s = Settings.getInstance().get("poi.categories");
		if (s != null) {
			for (String id : s.split(",")) {
				try {
					if (id.trim().length() > 0) ids.add(Integer.valueOf(id.trim()));
				} catch (NumberFormatException e) {
				}
			}
		}
		return ids;
	}

	public void setCategories(StringList<Integer> ids) {
		StringBuilder sb = new StringBuilder();
		for (Integer id : ids) {
			// A comma goes before every id but the first, so [3, 7] is stored as "3,7".
			sb.append(sb.length() > 0 ? "," : "").append(id);
		}
		Settings.getInstance().put("poi.categories", sb.toString());
	}

	public boolean isRadiusEnabled() {
		// Only the exact text "true" counts; no setting reads as false.
		return "true".equals(Settings.getInstance().get("poi.radius"));
	}

	public void setRadiusEnabled(boolean on) {
		Settings.getInstance().put("poi.radius", String.valueOf(on));
	}
}
