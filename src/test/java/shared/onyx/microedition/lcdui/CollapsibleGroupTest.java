package shared.onyx.microedition.lcdui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import javax.microedition.ui.Form;
import javax.microedition.ui.Item;
import javax.microedition.ui.StringItem;
import javax.microedition.ui.Display;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import fendelor.apps.navBrowser.AppHarness;
import fendelor.apps.navBrowser.AppTestRunner;

/** A collapsible group in a form of the running app: its header opens and closes it. */
@RunWith(AppTestRunner.class)
public class CollapsibleGroupTest {

	@After
	public void quit() {
		AppHarness.stop();
	}

	private final Map<String, String> store = new HashMap<String, String>();

	private CollapsibleGroup group(Form form, Item... items) {
		CollapsibleGroup g = new CollapsibleGroup("Gruppe", items);
		g.setStorage("poi", new PropertiesSource() {
			public String get(String key) {
				return store.get(key);
			}

			public void put(String key, String value) {
				store.put(key, value);
			}
		});
		form.append("Oben");
		g.attachTo(form);
		form.append("Unten");
		return g;
	}

	@Test
	public void theHeaderOpensAndClosesTheGroupInPlaceAndTheStateIsKept() {
		AppHarness h = AppHarness.start();
		Form form = new Form("Kategorien");
		StringItem first = new StringItem(null, "Erstes"), second = new StringItem(null, "Zweites"), third = new StringItem(null, "Drittes");
		CollapsibleGroup g = group(form, first, second);
		Display.active.setCurrent(form);
		assertTrue(h.shows("> Gruppe"));
		assertEquals(3, form.size());
		assertFalse(h.texts().contains("Erstes"));

		h.click("> Gruppe");
		assertTrue(h.shows("< Gruppe") && h.shows("Zweites"));
		assertSame(first, form.get(2));
		assertSame(second, form.get(3));
		assertEquals("true", store.get("poi.collapsed"));
		// an item added to the open group goes to its end, before what follows the group
		g.addItem(third);
		assertSame(third, form.get(4));
		assertEquals(6, form.size());

		h.click("< Gruppe");
		assertTrue(h.shows("> Gruppe"));
		assertEquals(3, form.size());
		assertEquals("false", store.get("poi.collapsed"));
		g.setCollapsed(false);
		assertEquals(6, form.size());
		g.clear();
		assertEquals(3, form.size());

		// the stored state wins over the group's default
		store.put("poi.collapsed", "true");
		Form other = new Form("Andere");
		group(other, new StringItem(null, "Eins"));
		assertEquals(4, other.size());
		assertEquals("< Gruppe", ((ActionItem) other.get(1)).getText());
	}
}
