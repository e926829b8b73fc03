/*
 * Shows forms of the UI layer in the running app and checks what the user sees and what the
 * listeners hear: items and ticker on screen, a size-limited text field, commands on buttons or in
 * the overflow menu, and the back key returning to the screen shown before. The helper show makes
 * a screen current and waits for the harness to report it, and find searches the form's view tree
 * for a widget the test then drives directly.
 */
package javax.microedition.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowPopupMenu;

import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupMenu;

import fendelor.apps.navBrowser.AppHarness;
import fendelor.apps.navBrowser.AppTestRunner;
import fendelor.dialogs.App;
import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.DisposingRunnable;

/** Forms of the UI layer shown in the running app: items, commands, ticker, back key. */
@RunWith(AppTestRunner.class)
public class FormTest {

	@After
	public void quit() {
		AppHarness.stop();
	}

	private static void show(AppHarness h, final Displayable screen) {
		Display.active.setCurrent(screen);
		// Setting the current screen takes effect later, so the helper waits until the harness
		// reports it.
		assertTrue(h.waitFor(new AppHarness.Condition() {
			public boolean met() {
				return AppHarness.screen() == screen;
			}
		}));
	}

	/** The first view of the type in the tree. */
	public static <T extends View> T find(View view, Class<T> type) {
		// Searches depth first, a view before its children and children in order, so the first
		// match in that order wins; it returns null when no view of the type is found.
		if (type.isInstance(view))
			return type.cast(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null)
					return found;
			}
		return null;
	}

	@Test
	public void aFormShowsItsItemsAndHandsCommandsToTheirListeners() {
		AppHarness h = AppHarness.start();
		final List<Object> heard = new ArrayList<Object>();
		Form form = new Form("Formular");
		form.b(new StringItem("Name", "Wert"));
		StringItem entry = new StringItem(null, "Eintrag");
		final Command open = new Command("Öffnen");
		entry.addCommand(open);
		entry.setCommandListener(new ItemCommandListener() {
			public void commandAction(Command command, Item item) {
				heard.add(command);
				heard.add(item);
			}
		});
		form.b(entry);
		// A field of size 8: the 12-character text below is cut to its first 8 characters, "Hütte
		// am".
		TextField place = new TextField("Ort", "", 8, 0);
		form.b(place);
		form.setItemStateListener(new ItemStateListener() {
			public void itemStateChanged(Item item) {
				heard.add(item);
			}
		});
		Command save = new Command("Speichern", 4, 1);
		form.a(save);
		form.a(new CommandListener() {
			public void commandAction(Command command, Displayable displayable) {
				heard.add(command);
				heard.add(displayable);
			}
		});
		form.setTicker(new Ticker("Läuft"));
		show(h, form);
		assertTrue(h.texts().toString(), h.shows("Formular") && h.shows("Name") && h.shows("Wert") && h.shows("Läuft"));

		// a text field keeps to its size and tells of the text when the edit is done
		EditText edit = find((View) form.getView(), EditText.class);
		edit.setText("Hütte am See");
		assertEquals("Hütte am", place.getString());
		// Typing alone reports nothing to the state listener.
		assertTrue(heard.isEmpty());
		// Only the done action reports the field, and just once.
		edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals(Arrays.<Object>asList(place), heard);
		heard.clear();

		h.click("Speichern");
		assertEquals(Arrays.<Object>asList(save, form), heard);
		heard.clear();
		// Tapping the item hands its own command to the item's listener, not the form's.
		h.click("Eintrag");
		assertEquals(Arrays.<Object>asList(open, entry), heard);
		heard.clear();

		// with more than three commands the first two are buttons, the rest is in the menu
		Command a = new Command("Eins", 1, 2), b = new Command("Zwei", 1, 3), c = new Command("Drei", 1, 4);
		// Added out of priority order: the menu below lists Zwei (priority 3) before Drei
		// (priority 4) though Drei came first, so it follows priority rather than the order added.
		form.a(c);
		form.a(a);
		form.a(b);
		form.setTicker(null);
		h.settle();
		assertFalse(h.texts().contains("Läuft"));
		assertFalse(h.texts().contains("Zwei"));
		h.click(StringTable.menuTitle);
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		assertEquals("Zwei", menu.getMenu().getItem(0).getTitle().toString());
		// Calls the menu's click listener directly for its second entry, Drei, whose command goes
		// to the form's listener.
		shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(1));
		assertEquals(Arrays.<Object>asList(c, form), heard);
	}

	@Test
	public void theBackKeyLeavesAFormForTheScreenBefore() {
		AppHarness h = AppHarness.start();
		final Displayable main = AppHarness.screen();
		Form first = new Form("Erstes");
		show(h, first);
		// A form without a back command: the key returns to the main screen.
		h.back();
		assertSame(main, AppHarness.screen());

		// a form with a back command: the key goes to its listener, which closes it
		final Form second = new Form("Zweites");
		final List<Command> heard = new ArrayList<Command>();
		second.a(App.BACK);
		second.a(new CommandListener() {
			public void commandAction(Command command, Displayable displayable) {
				heard.add(command);
				// The listener closes the form, returning to the one shown before it.
				second.returnToPrevious();
			}
		});
		show(h, first);
		show(h, second);
		h.back();
		assertEquals(Arrays.asList(App.BACK), heard);
		assertSame(first, AppHarness.screen());

		// a form closed through the callback that releases it
		show(h, second);
		// Running the callback closes the form just as the back command did, once the queued work
		// has settled.
		new DisposingRunnable(second).run();
		h.settle();
		assertSame(first, AppHarness.screen());
		// The history still holds the main screen under the first form.
		h.back();
		assertSame(main, AppHarness.screen());
	}
}
