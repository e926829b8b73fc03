/*
 * Shows the contacts that an AddressLookupTask loaded as checkable rows on one shared form, and
 * hands the checked ones back to that task when a command is chosen.
 */
package fendelor.nms;

import java.util.Vector;

import javax.microedition.ui.Form;
import javax.microedition.ui.ChoiceGroup;
import javax.microedition.ui.Command;
import javax.microedition.ui.CommandListener;
import javax.microedition.ui.Displayable;

import shared.onyx.lang.StringTable;

import fendelor.dialogs.App;

/**
 * Screen to pick receivers from the contacts, all unchecked at first. Ok hands the checked
 * entries to the lookup, back hands none.
 */
public class NmsContactList extends Form implements CommandListener {
	private static final Command okCommand = new Command(StringTable.ok, 4, 1);
	private static final Command backCommand = new Command(StringTable.back, 2, 2);
	private static NmsContactList instance;

	private final ChoiceGroup choice = new ChoiceGroup(null, 2);
	private Vector entries;
	private AddressLookupTask task;

	private NmsContactList() {
		super(StringTable.contacts);
		b(choice);
		a(okCommand);
		a(backCommand);
		a(this);
	}

	static NmsContactList getInstance() {
		if (instance == null)
			instance = new NmsContactList();
		return instance;
	}

	/**
	 * Replaces the rows of any earlier lookup, one per entry in the same order, so row i stands
	 * for entries.elementAt(i); an entry named Ann with address 123 reads "Ann (123)".
	 */
	void open(Vector entries, AddressLookupTask task) {
		this.entries = entries;
		this.task = task;
		choice.deleteAll();
		for (int i = 0; i < entries.size(); i++) {
			NmsMessage.AddressEntry entry = (NmsMessage.AddressEntry) entries.elementAt(i);
			choice.append(entry.name + " (" + entry.address + ")", null);
		}
		App.getInstance().show(this);
	}

	/**
	 * Ok gives a vector of the checked entries, which may be empty; back gives null, which the
	 * lookup reports as cancelled.
	 */
	public void commandAction(Command command, Displayable display) {
		Vector selected = null;
		if (command == okCommand) {
			selected = new Vector();
			for (int i = 0; i < entries.size(); i++)
				if (choice.isSelected(i))
					selected.addElement(entries.elementAt(i));
		}
		task.finish(selected);
	}

	/**
	 * The next getInstance builds a fresh form.
	 */
	public static void release() {
		instance = null;
	}
}
