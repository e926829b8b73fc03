package app.map;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;

import fendelor.rating.Settings;

/**
 * Names the user gave to maps (kept in the setting "map_names" as label=name lines), the map
 * group titles (from the map_groups property "id=Title;id=Title") and which groups of the map
 * list are opened.
 */
public class MapNameCache {
	private static Hashtable<String, String> names;

	private Map<String, String> groups = new Hashtable<String, String>();
	private final HashSet<String> expanded = new HashSet<String>();

	private static synchronized Hashtable<String, String> names() {
		if (names == null) {
			names = new Hashtable<String, String>();
			String stored = Settings.getInstance().get("map_names");
			if (stored != null) {
				for (String line : stored.split("\n")) {
					int eq = line.indexOf('=');
					if (eq > 0) names.put(line.substring(0, eq), line.substring(eq + 1));
				}
			}
		}
		return names;
	}

	private static synchronized void store() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : names().entrySet()) {
			sb.append(e.getKey()).append('=').append(e.getValue()).append('\n');
		}
		Settings.getInstance().put("map_names", sb.toString());
	}

	/** The name the user gave the map with this label, or null. */
	public static String lookup(String label) {
		return label == null ? null : names().get(label);
	}

	public static Map<String, String> parseGroups(String definitions) {
		Map<String, String> m = new Hashtable<String, String>();
		if (definitions != null) {
			for (String def : definitions.split(";")) {
				int eq = def.indexOf('=');
				if (eq > 0) m.put(def.substring(0, eq).trim(), def.substring(eq + 1).trim());
			}
		}
		return m;
	}

	/** Reads the given names again from the settings. */
	public synchronized void clear() {
		names = null;
	}

	public void update(String groupDefinitions) {
		groups = parseGroups(groupDefinitions);
	}

	/** Opens or closes the group with this title. */
	public synchronized void toggle(String title) {
		if (!expanded.remove(title)) {
			expanded.add(title);
		}
	}

	public synchronized boolean isExpanded(String title) {
		return expanded.contains(title);
	}

	/** The names the user has given. */
	public String[] getNames() {
		return names().values().toArray(new String[0]);
	}

	public void rename(String newName, String label) {
		names().put(label, newName);
		store();
	}

	public void resetName(String label) {
		names().remove(label);
		store();
	}

	/** Title of the group the map belongs to, or null when it is in none. */
	public String getGroupTitle(String label, String group) {
		if (group == null) {
			return null;
		}
		String title = groups.get(group);
		return title != null ? title : group;
	}
}
