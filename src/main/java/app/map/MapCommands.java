/*
 * Defines the shared Command instances of the map list and builds list entries from MapListItem
 * values. createItem labels an entry with the item's own label or its map's label, attaches the
 * item as data along with the per-map commands, and gives a group item that has no action one that
 * sends toggle to the current MapBrowser. getIcon picks an SVG name from the group, available and
 * current flags and loads it through IconLoader.
 */
package app.map;

import javax.microedition.ui.Image;
import javax.microedition.ui.Command;
import javax.microedition.ui.Displayable;

import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.ListEntry;

import fendelor.dialogs.App;
import fendelor.map.list.MapListItem;
import fendelor.rating.IconLoader;

/**
 * The commands of the map list, its rows and their icons. A group header's action opens or
 * closes the group through the list's toggle command.
 */
public class MapCommands {
	public static final Command showMaps = new Command(StringTable.showMap, 2, 1);
	public static final Command open = new Command(StringTable.open, 4, 1);
	public static final Command refresh = new Command(StringTable.refresh, 1, 5);
	public static final Command toggle = new Command(StringTable.toggleGroup, 8, 2);
	public static final Command download = new Command(StringTable.downloadTiles, 8, 6);
	public static final Command rename = new Command(StringTable.rename, 8, 7);
	public static final Command resetName = new Command(StringTable.resetName, 8, 8);
	public static final Command delete = new Command(StringTable.delete, 8, 9);
	public static final Command clearCache = new Command(StringTable.clearCache, 8, 10);
	public static final Command quality = new Command(StringTable.quality, 8, 11);
	public static final Command mapActions = new Command(StringTable.MAP_ACTIONS_TITLE, 8, 12);
	public static final Command info = new Command(StringTable.mapInfo, 8, 13);
	public static final Command details = new Command(StringTable.mapDetails, 8, 14);
	public static final Command versions = new Command(StringTable.versions, 8, 15);
	public static final Command update = new Command(StringTable.update, 8, 16);

	/** The commands for one map, in menu order. */
	public static final Command[] MAP_COMMANDS = { download, rename, resetName, delete, clearCache, quality, mapActions, info, details, versions, update };

	public ListEntry createItem(final MapListItem item) {
		// An item with neither a map nor a label yields no entry, so callers must handle null.
		if (item.map == null && item.label == null) {
			return null;
		}
		// The icon is always the plain variant here, since available and current are passed as
		// false.
		ListEntry entry = new ListEntry(item.label != null ? item.label : item.map.getLabel(true), getIcon(item, false, false));
		entry.data = item;
		if (item.map != null) {
			// a long press on a map's row offers the commands for that map
			entry.commands = MAP_COMMANDS;
		}
		// An action that is already set is kept, so repeated calls do not replace it.
		if (item.isGroup() && item.getAction() == null) {
			item.setAction(new Runnable() {
				@Override
				public void run() {
					Displayable current = App.getDisplay().getCurrent();
					// Does nothing unless the displayed screen is a MapBrowser; the toggle goes to
					// that screen's own commandAction.
					if (current instanceof MapBrowser) {
						((MapBrowser) current).commandAction(toggle, current);
					}
				}
			});
		}
		return entry;
	}

	public Image getIcon(MapListItem item, boolean available, boolean current) {
		// Groups ignore current: an available group gets folder_available.svg, else folder.svg; a
		// map prefers map_current.svg over map_available.svg.
		String name = item.isGroup() ? (available ? "folder_available.svg" : "folder.svg")
				: current ? "map_current.svg" : available ? "map_available.svg" : "map.svg";
		return IconLoader.load(name);
	}
}
