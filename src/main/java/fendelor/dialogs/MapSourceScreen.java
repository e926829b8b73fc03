package fendelor.dialogs;

import javax.microedition.a.List;
import javax.microedition.ui.Command;
import javax.microedition.ui.CommandListener;
import javax.microedition.ui.Displayable;

import shared.onyx.lang.StringTable;
import shared.onyx.platform.MapSource;

/**
 * Chooser of the map source the maps come from. The chosen source becomes the current one and
 * onSelected() is called (the host then reloads its maps).
 */
public class MapSourceScreen extends List implements CommandListener {
	private static MapSourceScreen current;

	private final MapSource[] sources;
	private final boolean keepOpen;

	/**
	 * @param onlineOnly list only the sources whose maps are loaded from the net
	 * @param keepOpen stay open after a choice
	 */
	public MapSourceScreen(boolean onlineOnly, boolean keepOpen) {
		super(StringTable.mapSourcesTitle, 3);
		this.keepOpen = keepOpen;
		java.util.Vector<MapSource> list = new java.util.Vector<MapSource>();
		for (MapSource source : MapSource.getAll()) {
			if (!onlineOnly || source.isOnline()) {
				int i = append(source.getName(), null);
				list.addElement(source);
				if (source == MapSource.getCurrent()) {
					setSelectedIndex(i, true);
				}
			}
		}
		sources = list.toArray(new MapSource[list.size()]);
		a(App.backCommand);
		a((CommandListener) this);
		current = this;
	}

	public static void release() {
		current = null;
	}

	public void commandAction(Command command, Displayable screen) {
		if (command == List.SELECT_COMMAND) {
			int i = getSelectedIndex();
			if (i >= 0 && i < sources.length) {
				MapSource.setCurrent(sources[i]);
				if (!keepOpen) {
					returnToPrevious();
				}
				onSelected();
			}
		} else if (command == App.backCommand) {
			returnToPrevious();
		}
	}

	/** A source was chosen. */
	public void onSelected() {
	}
}
