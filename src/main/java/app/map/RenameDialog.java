/*
 * A form with one text field whose OK command trims the entry, rejects it if it is empty or
 * matches any given name ignoring case, and otherwise passes it to onNameEntered.
 */
package app.map;

import javax.microedition.ui.Form;
import javax.microedition.ui.TextField;
import javax.microedition.ui.Command;
import javax.microedition.ui.CommandListener;
import javax.microedition.ui.Displayable;

import shared.onyx.lang.StringTable;

import fendelor.dialogs.App;
import fendelor.dialogs.Dialogs;

/**
 * Asks for a new map name. An empty name or one already given is refused with a notice.
 */
public abstract class RenameDialog extends Form implements CommandListener {
	private final String[] names;
	private final TextField field = new TextField(StringTable.newName, "", 64, 0);

	public RenameDialog(String[] names) {
		super(StringTable.rename);
		// Replacing a null list with an empty one lets the duplicate loop run without a null
		// check.
		this.names = names != null ? names : new String[0];
		b(field);
		a(Dialogs.okCommand);
		a(App.backCommand);
		a(this);
	}

	public abstract void onNameEntered(String newName);

	@Override
	public void commandAction(Command command, Displayable screen) {
		if (command == Dialogs.okCommand) {
			String name = field.f().trim();
			// A refused name returns before hide(), so the form stays open for another try.
			if (name.length() == 0) {
				Dialogs.showNotice(StringTable.notice, StringTable.nameEmpty);
				return;
			}
			for (String n : names) {
				if (n.equalsIgnoreCase(name)) {
					Dialogs.showNotice(StringTable.notice, StringTable.nameExists);
					return;
				}
			}
			onNameEntered(name);
		}
		// Reached after a valid name and also for any other command, such as back.
		hide();
	}
}
