/*
 * Builds a single-choice list from the places' names in array order, preselecting the first, and
 * maps the selected index straight back into the places array. show records the screen that was
 * current, so any command can return to it.
 */
package fendelor.track;

import javax.microedition.ui.Form;
import javax.microedition.ui.ChoiceGroup;
import javax.microedition.ui.Command;
import javax.microedition.ui.CommandListener;
import javax.microedition.ui.Displayable;

import shared.onyx.lang.StringTable;
import shared.onyx.platform.Place;

import fendelor.dialogs.App;

/**
 * Lets the user pick one of the places found; ok hands its name to onSelected and returns to the
 * screen before.
 */
public abstract class LocationChooser extends Form implements CommandListener {
	private final Command okCommand = new Command(StringTable.ok, 4, 1);
	private final Place[] places;
	private final ChoiceGroup choice = new ChoiceGroup(null, 1);
	private Displayable previous;

	public LocationChooser(Place[] places) {
		super(StringTable.autoName);
		this.places = places;
		for (int i = 0; i < places.length; i++)
			choice.append(places[i].getName(), null);
		if (places.length > 0)
			choice.setSelectedIndex(0, true);
		b(choice);
		a(okCommand);
		a(App.backCommand);
		a(this);
	}

	protected abstract void onSelected(String name);

	public void show() {
		previous = App.getInstance().getCurrent();
		App.getInstance().show(this);
	}

	public void commandAction(Command command, Displayable display) {
		// The earlier screen comes back before onSelected runs, so a screen that onSelected shows
		// stays on top; back also ends here, with no callback.
		if (previous != null)
			App.getInstance().show(previous);
		int i = choice.getSelectedIndex();
		if (command == okCommand && i >= 0 && i < places.length)
			onSelected(places[i].getName());
	}
}
