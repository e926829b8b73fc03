package fendelor.color;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import shared.onyx.lang.StringTable;

import fendelor.apps.navBrowser.AppHarness;
import fendelor.apps.navBrowser.AppTestRunner;
import fendelor.rating.Settings;

/** Job 29: a colour setting's item, the colour list, a new colour from the editor, picking and deleting it, a bad value. */
@RunWith(AppTestRunner.class)
public class ColorListTest {
	@After
	public void quit() {
		AppHarness.stop();
	}

	@Test
	public void newPickDelete() throws Exception {
		AppHarness h = AppHarness.start();
		h.click(StringTable.menuTitle);
		h.click("SUCHE");
		h.click(StringTable.menuSettings);
		h.click(StringTable.TRACK);
		h.click("#CC0000");
		h.click(StringTable.newColor);
		// the editor starts at the item's colour (blue); red 50 % makes it violet
		h.click("0", 0);
		h.click("50");
		h.type(StringTable.colorName, "Violett");
		h.click(StringTable.apply);
		h.click("Violett");
		assertTrue(h.shows(StringTable.trackColor));
		assertEquals("#FF7F00FF", Settings.getInstance().getString("track color"));
		assertTrue(h.texts().contains("Violett"));

		// only the user's own colours can be deleted
		h.click("Violett");
		h.longClick("Rot");
		assertFalse(h.texts().contains("x"));
		h.longClick("Violett");
		h.click("x");
		assertFalse(h.texts().contains("Violett"));
		assertEquals("", Settings.getInstance().getString("colors"));

		// a stored value that is no colour shows the default colour
		Settings.getInstance().set("track color", "#GG0000");
		h.back();
		h.back();
		h.click(StringTable.TRACK);
		assertTrue(h.shows(StringTable.colorBlue));
	}
}
