/*
 * Checks that choice items in a form report user changes to the form's state listener but not
 * changes the program makes. The helper showForm adds the item, registers a listener that collects
 * into heard, makes the form current and waits for it, so each test starts with the item on screen
 * and heard empty.
 */
package javax.microedition.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.ui.FormTest;
import javax.microedition.ui.Form;
import javax.microedition.ui.Item;
import javax.microedition.ui.ItemStateListener;
import javax.microedition.ui.ChoiceGroup;
import javax.microedition.ui.Display;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import android.view.View;
import android.widget.Spinner;

import fendelor.apps.navBrowser.AppHarness;
import fendelor.apps.navBrowser.AppTestRunner;
import shared.onyx.microedition.lcdui.CheckBoxItem;

/** Spinners and check boxes in a form of the running app tell the form's state listener of changes. */
@RunWith(AppTestRunner.class)
public class ChoiceItemsTest {

	@After
	public void quit() {
		AppHarness.stop();
	}

	private final List<Item> heard = new ArrayList<Item>();

	private void showForm(AppHarness h, final Form form, Item item) {
		// Items added to the form before this call stay in it; the item given here comes after
		// them.
		form.b(item);
		form.setItemStateListener(new ItemStateListener() {
			public void itemStateChanged(Item changed) {
				heard.add(changed);
			}
		});
		Display.active.setCurrent(form);
		assertTrue(h.waitFor(new AppHarness.Condition() {
			public boolean met() {
				return AppHarness.screen() == form;
			}
		}));
		h.settle();
	}

	@Test
	public void aPopupChoiceReportsWhatTheUserPicksButNotWhatTheProgramSelects() {
		AppHarness h = AppHarness.start();
		// Type 4 is shown as a spinner, which find looks up below.
		ChoiceGroup choice = new ChoiceGroup("Einheit", 4, new String[] { "km", "mi", "sm" }, null);
		Form form = new Form("Auswahl");
		showForm(h, form, choice);
		assertTrue(h.shows("Einheit") && h.shows("km"));
		assertEquals(3, choice.size());
		assertEquals("mi", choice.getString(1));
		assertTrue(heard.isEmpty());

		Spinner spinner = FormTest.find((View) form.getView(), Spinner.class);
		// A selection on the widget counts as the user's and is reported once.
		spinner.setSelection(2);
		h.settle();
		assertEquals(Arrays.<Item>asList(choice), heard);
		assertEquals(2, choice.getSelectedIndex());
		assertTrue(choice.isSelected(2));

		// A selection by the program moves the spinner to match but adds no event, so heard stays
		// at one entry.
		choice.setSelectedIndex(1, true);
		h.settle();
		assertEquals(1, choice.getSelectedIndex());
		assertEquals(1, spinner.getSelectedItemPosition());
		assertEquals(1, heard.size());
	}

	@Test
	public void aCheckBoxReportsEachChangeOnce() {
		AppHarness h = AppHarness.start();
		final List<Boolean> toggled = new ArrayList<Boolean>();
		CheckBoxItem box = new CheckBoxItem("Anzeigen", null, true) {
			protected void onCheckedChanged(boolean checked) {
				toggled.add(checked);
			}
		};
		// the state set while the form is built counts as a change; showing it does not
		box.setChecked(true);
		assertEquals(Arrays.asList(true), toggled);
		showForm(h, new Form("Optionen"), box);
		assertTrue(heard.isEmpty());

		// A tap unchecks the box and reports it.
		h.click("Anzeigen");
		assertFalse(box.isChecked());
		assertEquals(Arrays.<Item>asList(box), heard);
		box.setChecked(true);
		h.settle();
		// Setting the state it already has changes nothing: heard gains one entry for the two
		// calls, and toggled ends true, false, true.
		box.setChecked(true);
		h.settle();
		assertEquals(Arrays.<Item>asList(box, box), heard);
		assertEquals(Arrays.asList(true, false, true), toggled);
		assertTrue(box.isChecked());
	}

	@Test
	public void aChoiceGroupKeepsOneChoiceOrManyAsTheUserTaps() {
		AppHarness h = AppHarness.start();
		// Type 1 keeps one choice and starts on the first; type 2 allows many and starts with
		// none, so getSelectedIndex gives -1.
		ChoiceGroup one = new ChoiceGroup("Profil", 1, new String[] { "Rad", "Wandern" }, null);
		ChoiceGroup many = new ChoiceGroup("Ebenen", 2, new String[] { "Wege", "Hütten" }, null);
		Form form = new Form("Wahl");
		form.b(many);
		showForm(h, form, one);
		assertEquals(0, one.getSelectedIndex());
		assertEquals(-1, many.getSelectedIndex());

		h.click("Wandern");
		assertEquals(1, one.getSelectedIndex());
		assertFalse(one.isSelected(0));
		h.click("Wege");
		h.click("Hütten");
		assertTrue(many.isSelected(0) && many.isSelected(1));
		// Tapping a chosen entry of the multiple group clears it, leaving only index 1; every tap
		// was reported, one for the single group and three for the other.
		h.click("Wege");
		assertEquals(1, many.getSelectedIndex());
		assertEquals(Arrays.<Item>asList(one, many, many, many), heard);
	}
}
