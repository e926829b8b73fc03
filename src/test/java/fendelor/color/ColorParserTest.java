package fendelor.color;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import shared.onyx.graphics.NamedColor;
import shared.onyx.lang.StringTable;

import fendelor.apps.navBrowser.AppTestRunner;
import fendelor.rating.Settings;

/** How colour settings are read back, and which colours the list keeps. */
@RunWith(AppTestRunner.class)
public class ColorParserTest {

	@Test
	public void parseValues() {
		ColorParser p = ColorParser.getInstance();
		assertSame(ColorStore.DEFAULT, p.parse(null));
		assertSame(ColorStore.DEFAULT, p.parse(" "));
		// a known colour by its value or name (any case); six hex digits are opaque
		assertEquals(StringTable.colorRed, p.parse("#FF0000").name);
		assertEquals(StringTable.colorGreen, p.parse("0x00a000").name);
		assertSame(ColorStore.DEFAULT, p.parse(StringTable.colorBlue.toUpperCase()));
		NamedColor c = p.parse("#80FF0000");
		assertEquals(0x80FF0000, c.argb);
		assertEquals(c.argb, p.parse(c.format()).argb);
		assertEquals(0xFF123456, p.parse("#123456").argb);
		// anything else falls back to the default
		assertSame(ColorStore.DEFAULT, p.parse("#GG0000"));
		assertSame(ColorStore.DEFAULT, p.parse("#FFF"));
		assertSame(ColorStore.DEFAULT, p.parse("rot-ish"));
	}

	@Test
	public void onlyOwnColoursAreStoredAndRemoved() {
		ColorStore store = ColorStore.getInstance();
		int n = store.getColors().length;
		store.removeColor(ColorStore.DEFAULT);
		assertEquals(n, store.getColors().length);
		NamedColor own = new NamedColor(0x0A0B0C0D, "Eigen");
		store.addColor(own);
		assertTrue(own.removable);
		assertEquals("0a0b0c0d Eigen\n", Settings.getInstance().getString("colors"));
		assertSame(own, ColorParser.getInstance().parse("eigen"));
		store.removeColor(own);
		assertEquals(n, store.getColors().length);
		assertEquals("", Settings.getInstance().getString("colors"));
	}
}
