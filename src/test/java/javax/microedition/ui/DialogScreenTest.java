package javax.microedition.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import android.app.AlertDialog;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.ScaleAnimation;

import fendelor.apps.navBrowser.AppHarness;
import fendelor.apps.navBrowser.AppTestRunner;
import fendelor.dialogs.App;
import shared.onyx.microedition.lcdui.ButtonItem;
import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.transition.TransitionType;

/** DialogScreen in the running app: its commands on the dialog's buttons, its ticker, its items. */
@RunWith(AppTestRunner.class)
public class DialogScreenTest {

	@After
	public void quit() {
		AppHarness.stop();
	}

	private final List<Object> heard = new ArrayList<Object>();

	private DialogScreen dialog(AppHarness h, Command... commands) {
		DialogScreen d = new DialogScreen("Frage", "Weiter?");
		d.addText("Zeile");
		for (Command c : commands)
			d.addCommand(c);
		d.setCommandListener(new CommandListener() {
			public void commandAction(Command command, Displayable displayable) {
				heard.add(command);
				heard.add(displayable);
			}
		});
		Display.active.setCurrent(d);
		return d;
	}

	private static String text(DialogScreen d, int button) {
		return d.getButton(button).getVisibility() == View.VISIBLE ? d.getButton(button).getText().toString() : null;
	}

	@Test
	public void theCommandsOfADialogScreenAreOnItsButtons() {
		AppHarness h = AppHarness.start();
		Command yes = new Command("Ja", 4, 2), no = new Command("Nein", 1, 1), more = new Command("Mehr", 1, 3);

		// one command on the positive button; no back command: no negative button
		DialogScreen d = dialog(h, yes);
		// it comes up with its animation
		assertTrue(Transition.contentOf(d).getAnimation() instanceof ScaleAnimation);
		assertTrue(h.texts().toString(), h.shows("Frage") && h.shows("Weiter?") && h.shows("Zeile"));
		assertEquals("Ja", text(d, AlertDialog.BUTTON_POSITIVE));
		assertEquals(null, text(d, AlertDialog.BUTTON_NEGATIVE));
		h.click("Ja");
		assertEquals(Arrays.<Object>asList(yes, d), heard);
		heard.clear();

		// two commands by priority: the first positive, the second neutral; a back command negative
		d = dialog(h, yes, no, App.BACK);
		assertEquals("Nein", text(d, AlertDialog.BUTTON_POSITIVE));
		assertEquals("Ja", text(d, AlertDialog.BUTTON_NEUTRAL));
		assertEquals(App.BACK.toString(), text(d, AlertDialog.BUTTON_NEGATIVE));
		h.click("Ja");
		assertFalse(d.isShowing());
		assertEquals(Arrays.<Object>asList(yes, d), heard);
		heard.clear();
		d = dialog(h, yes, no, App.BACK);
		h.click(App.BACK.toString());
		assertFalse(d.isShowing());
		assertEquals(Arrays.<Object>asList(App.BACK, d), heard);
		heard.clear();

		// shown without commands, then given two: both are on buttons once its first line takes the focus
		d = new DialogScreen("Frage", "Weiter?");
		Display.active.setCurrent(d);
		assertEquals(null, text(d, AlertDialog.BUTTON_POSITIVE));
		d.addCommand(yes);
		d.addCommand(no);
		d.addText("Zeile");
		assertEquals("Nein", text(d, AlertDialog.BUTTON_POSITIVE));
		assertEquals("Ja", text(d, AlertDialog.BUTTON_NEUTRAL));

		// three commands: the positive button opens the menu of all commands
		d = dialog(h, yes, no, more);
		assertEquals(StringTable.menuTitle, text(d, AlertDialog.BUTTON_POSITIVE));
		h.click(StringTable.menuTitle);
		assertTrue(h.texts().toString(), h.shows("Mehr"));
		h.click("Mehr");
		assertEquals(Arrays.<Object>asList(more, d), heard);

		// a transition plays on the dialog, and ends on request
		d.startTransition(TransitionType.FADE);
		assertTrue(Transition.contentOf(d).getAnimation() instanceof AlphaAnimation);
		d.stopTransition();
		assertNull(Transition.contentOf(d).getAnimation());

		// a ticker stands in the title bar while set
		d.setTicker(new Ticker("Lädt"));
		assertTrue(h.shows("Lädt"));
		d.setTicker(null);
		assertTrue(h.shows("Frage"));
	}

	@Test
	public void aButtonItemInADialogScreenHandsItsCommandsToItsListener() {
		AppHarness h = AppHarness.start();
		ButtonItem button = new ButtonItem("Karte");
		Command open = new Command("Öffnen"), info = new Command("Info", 5, 1);
		button.addCommand(open);
		button.addCommand(info);
		button.setCommandListener(new ItemCommandListener() {
			public void commandAction(Command command, Item item) {
				heard.add(command);
				heard.add(item);
			}
		});
		DialogScreen d = dialog(h);
		d.addItem(button);
		h.settle();

		h.click("Karte");
		h.click("Öffnen");
		assertEquals(Arrays.<Object>asList(button.getCommand(), button, open, button), heard);
		heard.clear();
		// a command that is no button is offered in the dialog's menu of the focused item
		assertFalse(h.texts().contains("Info"));
		d.setFocusedItem(button);
		d.showContextMenu(false);
		h.click("Info");
		assertEquals(Arrays.<Object>asList(info, button), heard);
		// with the listener taken off, a tap on the item beside its button does nothing
		button.setCommandListener(null);
		button.createView().performClick();
		assertEquals(Arrays.<Object>asList(info, button), heard);
	}
}
