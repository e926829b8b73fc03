package fendelor.map.list;

import java.util.Hashtable;

import shared.onyx.app.StringList;

import app.map.MapNameCache;
import fendelor.map.data.MapData;

/**
 * Builds the rows of the map list from the installed maps: maps without a group as rows of their
 * own, the others under one header per group (in the order the groups first appear); an open
 * group lists its maps as children. Versions that are not selected (owner set) are left out.
 */
public class ItemInfo {
	public static StringList<MapListItem> createItems(MapNameCache cache, MapData[] maps) {
		StringList<MapListItem> rows = new StringList<MapListItem>();
		Hashtable<String, MapListItem> groups = new Hashtable<String, MapListItem>();
		for (MapData m : maps) {
			if (m.owner != null) {
				continue;
			}
			String title = cache.getGroupTitle(m.getLabel(false), m.getGroup());
			if (title == null) {
				rows.add(new MapListItem(m, m.getLabel(true)));
				continue;
			}
			MapListItem header = groups.get(title);
			if (header == null) {
				header = new MapListItem(null, title);
				groups.put(title, header);
				rows.add(header);
			}
			if (cache.isExpanded(title)) {
				header.children.add(new MapListItem(m, m.getLabel(true)));
			}
		}
		return rows;
	}
}
