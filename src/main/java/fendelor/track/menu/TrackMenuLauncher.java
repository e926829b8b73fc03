/*
 * Builds a fresh single-choice form on each call, with the entries in a fixed order whose indexes
 * the listener switches on. Any command first returns to the main screen; only ok then starts the
 * chosen screen or action.
 */
package fendelor.track.menu;

import javax.microedition.ui.Form;
import javax.microedition.ui.ChoiceGroup;
import javax.microedition.ui.Command;
import javax.microedition.ui.CommandListener;
import javax.microedition.ui.Displayable;

import shared.onyx.app.Log;
import shared.onyx.lang.StringTable;

import fendelor.apps.common.AppContext;
import fendelor.dialogs.App;
import fendelor.g.recording.TrackRecorderScreen;
import fendelor.toursearch.TrackSearch;

/**
 * The track menu (main menu's track entry, offered while no track is current): record, track
 * manager and tour search.
 */
public class TrackMenuLauncher {
	private static final Command okCommand = new Command(StringTable.ok, 4, 1);

	public static void open(final AppContext ctx, TrackMenuType type, TrackMenuTarget target) {
		// Entry order must match the switch cases below: 0 recorder, 1 track manager, 2 tour
		// search.
		final ChoiceGroup choice = new ChoiceGroup(null, 1, new String[] {StringTable.TRACK_RECORDER_TITLE, StringTable.trackManagerTitle,
				StringTable.TOUR_SEARCH_TITLE}, null);
		final Form menu = new Form(StringTable.trackMenuTitle);
		menu.b(choice);
		menu.a(okCommand);
		menu.a(App.backCommand);
		menu.a(new CommandListener() {
			public void commandAction(Command command, Displayable display) {
				App.showMain();
				if (command != okCommand)
					return;
				try {
					// No selection (-1) matches no case and does nothing.
					switch (choice.getSelectedIndex()) {
					case 0:
						App.getInstance().show(new TrackRecorderScreen());
						break;
					case 1:
						ctx.getNavBrowser().openTrackGui();
						break;
					case 2:
						TrackSearch.showSearchIfReady();
						break;
					}
				} catch (Exception e) {
					// Failures of any entry are reported under the menu's title.
					Log.reportError(StringTable.trackMenuTitle, e);
				}
			}
		});
		App.getInstance().show(menu);
	}
}
