package fendelor.dialogs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import fendelor.apps.navBrowser.AppHarness;
import fendelor.apps.navBrowser.AppTestRunner;
import fendelor.rating.Settings;
import shared.onyx.app.StringUtils;
import shared.onyx.lang.StringTable;

@RunWith(AppTestRunner.class)
public class PropertiesMenuTest {

	@After
	public void quit() {
		AppHarness.stop();
	}

	@Test
	public void editExplainProfilesReportAndRestartWarning() throws Exception {
		AppHarness h = AppHarness.start();
		h.click(StringTable.menuTitle); // the map screen's main menu
		h.click("SUCHE");
		h.click(StringTable.menuSettings);
		assertTrue(AppHarness.screen() instanceof PropertiesMenu);
		h.click(StringTable.TRACK);

		h.click("?"); // the first is the record interval's
		assertTrue(h.shows(StringTable.recordIntervalHelp));
		h.click(StringTable.dismiss);
		// values outside the setting's range are dropped; a valid one is stored after the user confirms
		enter(h, StringTable.recordInterval, "5");
		h.click(StringTable.ok);
		assertEquals(20, Settings.getInstance().getInt("record intervall meters"));
		enter(h, StringTable.autoTrackLength, "60");
		assertTrue(h.shows(StringUtils.format(StringTable.EDIT_PROPERTY, "auto track length")));
		h.click(StringTable.ok);
		assertEquals("60", Settings.getInstance().get("auto track length"));
		// a choice of a number setting stores the choice's index, a yes/no choice "true" or "false"
		h.click(StringTable.autoTrackModeOptions[1]);
		h.click(StringTable.autoTrackModeOptions[2]);
		assertEquals("2", Settings.getInstance().get("auto track mode"));
		h.click(StringTable.YES_NO[1]); // the first is "use filter"
		h.click(StringTable.YES_NO[0]);
		assertEquals("true", Settings.getInstance().get("use filter"));
		h.back(); // to the groups
		// setting groups a module adds to the built menu get entries that open their own group
		for (int i = 1; i <= 5; i++)
			((PropertiesMenu) AppHarness.screen()).addCommand("Gruppe " + i, null, null, null, null);
		assertTrue(h.shows("Gruppe 5"));
		h.click("Gruppe 2");
		assertEquals("Gruppe 2", ((javax.microedition.ui.ScreenBase) AppHarness.screen()).getTitle());
		h.back();

		h.click(StringTable.SAVE_PROFILE);
		File profile = new File(h.app.getDataPath("app"), "profile.txt");
		assertTrue(h.shows(profile.getPath()));
		assertTrue(new String(Files.readAllBytes(profile.toPath()), "UTF-8").contains("auto track length=60\n"));
		h.click(StringTable.dismiss);
		Settings.getInstance().set("auto track length", "80");
		Files.write(profile.toPath(), "activatedMaps=Alpen\n".getBytes("UTF-8"), java.nio.file.StandardOpenOption.APPEND); // map activations stay as they are
		h.click("Menü");
		h.click(StringTable.LOAD_PROFILE);
		assertTrue(h.shows(profile.getPath()));
		h.click(StringTable.dismiss);
		assertEquals("60", Settings.getInstance().get("auto track length"));
		assertNull(Settings.getInstance().get("activatedMaps"));
		profile.delete();
		h.click("Menü");
		h.click(StringTable.LOAD_PROFILE);
		assertTrue(h.waitFor(() -> h.texts().toString().contains(StringTable.PROFILE_FAILED)));
		h.back();

		h.click("Menü");
		h.click(StringTable.DETAILS);
		h.settle();
		Intent mail = shadowOf(h.app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "support@trailview.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		String report = mail.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(report, report.contains("Vollversion: false") && report.contains("auto track length=60"));

		// the changed setting needs a restart: leaving the settings warns once
		h.click(StringTable.back);
		assertTrue(h.shows(StringTable.RESTART_REQUIRED));
		h.click(StringTable.dismiss);
		h.click(StringTable.back);
		assertTrue(h.shows("SUCHE"));
	}

	/** Types the value into the text field of the setting and ends the edit (as the keyboard's Done). */
	private static void enter(AppHarness h, String label, String value) {
		EditText edit = item(label, EditText.class);
		edit.requestFocus();
		edit.setText(value);
		edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
		h.settle();
	}

	/** The view of the given type in the form item that shows the label. */
	private static <T extends View> T item(String label, Class<T> type) {
		for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
			T found = find(root, label, type);
			if (found != null)
				return found;
		}
		throw new AssertionError("no item " + label);
	}

	private static <T extends View> T find(View v, String label, Class<T> type) {
		if (label == null && type.isInstance(v))
			return type.cast(v);
		if (!(v instanceof ViewGroup) || !v.isShown())
			return null;
		ViewGroup g = (ViewGroup) v;
		if (label != null && g.getChildCount() > 1 && g.getChildAt(0) instanceof TextView
				&& label.equals(((TextView) g.getChildAt(0)).getText().toString()))
			label = null; // the item's frame: its control follows the label
		for (int i = 0; i < g.getChildCount(); i++) {
			T found = find(g.getChildAt(i), label, type);
			if (found != null)
				return found;
		}
		return null;
	}
}
