package fendelor.dialogs;

import android.view.View;

import javax.microedition.a.List;
import javax.microedition.ui.Image;
import javax.microedition.ui.Item;
import javax.microedition.ui.ItemCommandListener;
import javax.microedition.ui.Command;

import shared.onyx.microedition.lcdui.ListEntry;

/**
 * List of rows with icon and attached data. A tapped row hands the select command to the command
 * listener; a row's own commands (its context menu) select the row and go to the same listener.
 */
public class IconList extends List implements ItemCommandListener {
	public IconList(String title, int type) {
		super(title, type);
	}

	public Object getData(int index) {
		ListEntry entry = index >= 0 && index < size() ? getEntry(index) : null;
		return entry != null ? entry.data : null;
	}

	/**
	 * Appends a row. With mapped and a mapper, the label is shown as the mapper's display name.
	 * commands (may be null) become the row's own commands.
	 */
	public int append(String label, Image icon, Object data, boolean mapped, NameMapper mapper, Command[] commands) {
		ListEntry entry = new ListEntry(mapped && mapper != null ? mapper.toDisplayName(label) : label, icon) {
			@Override
			protected void onClicked(View v) {
				// a tap selects the row; its own commands are offered on a long press
				onItemClicked(this, v);
			}
		};
		entry.data = data;
		if (commands != null) {
			for (int i = 0; i < commands.length; i++) {
				entry.addCommand(commands[i]);
			}
			entry.setItemCommandListener(this);
		}
		return appendEntry(entry);
	}

	/** A row's own command: the row becomes the selected one. */
	public void commandAction(Command command, Item item) {
		setSelectedIndex(indexOf(item), true);
		fire(command);
	}
}
