package fendelor.menu.dialog;

import javax.microedition.a.List;
import javax.microedition.ui.Command;
import javax.microedition.ui.CommandListener;
import javax.microedition.ui.Displayable;

import fendelor.dialogs.App;

/**
 * A list of rows to choose one from; the chosen row goes to onItemSelected and the dialog closes.
 * Back closes it without a choice.
 */
public class ListDialog extends List implements CommandListener {

	public ListDialog(MenuItem... items) {
		super(items.length > 0 ? items[0].getTitle() : null, 3);
		for (MenuItem item : items) {
			appendEntry(item);
		}
		a(App.backCommand);
		a(this);
	}

	public void commandAction(Command command, Displayable screen) {
		if (command == List.SELECT_COMMAND) {
			int i = getSelectedIndex();
			returnToPrevious();
			if (i >= 0) {
				onItemSelected((MenuItem) getEntry(i));
			}
		} else if (command == App.backCommand) {
			returnToPrevious();
		}
	}

	protected void onItemSelected(MenuItem item) {
	}
}
