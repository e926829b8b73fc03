package shared.onyx.microedition.lcdui;

import javax.microedition.ui.Form;
import javax.microedition.ui.Command;
import javax.microedition.ui.CommandListener;
import javax.microedition.ui.Displayable;

import shared.onyx.app.Transition;

import fendelor.dialogs.App;

/**
 * A form opened over the map at a place (x, y: where it starts) and closed again by the map. Its
 * back command closes it.
 */
public abstract class Popup extends Form implements CommandListener {
	protected Popup(String title) {
		super(title);
		a(App.backCommand);
		a(this);
	}

	public abstract void open(int x, int y, Transition transition);

	/** Closes the form, if it is shown. */
	@Override
	public void close() {
		if (isShown()) {
			returnToPrevious();
		}
	}

	@Override
	public void commandAction(Command command, Displayable screen) {
		if (command == App.backCommand) {
			close();
		}
	}
}
