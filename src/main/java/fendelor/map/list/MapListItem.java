package fendelor.map.list;

import shared.onyx.app.StringList;

import fendelor.map.data.MapData;

/**
 * One row of the map list: a map (map set), or a group header (map null, label set) whose
 * children are its maps while the group is open. A row's action, when it has one, runs instead of
 * opening its map.
 */
public class MapListItem {
	public final MapData map;
	public final String label;
	public final StringList<MapListItem> children = new StringList<MapListItem>();
	private Runnable action;

	public MapListItem(MapData map, String label) {
		this.map = map;
		this.label = label;
	}

	public Runnable getAction() {
		return action;
	}

	public void setAction(Runnable action) {
		this.action = action;
	}

	public boolean isGroup() {
		return map == null;
	}
}
