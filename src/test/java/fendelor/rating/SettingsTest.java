/*
 * Tests the Settings singleton. It covers registered defaults against stored values, listener
 * calls for real changes only, integer reads with and without a fallback, selection by group bits,
 * the shared descriptor for unregistered keys and the report. A second test checks that values set
 * before and after the app starts are read back by a new instance.
 */
package fendelor.rating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Collections;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import fendelor.apps.navBrowser.AppHarness;
import fendelor.apps.navBrowser.AppTestRunner;
import shared.onyx.app.PropertyDescriptor;
import shared.onyx.app.PropertyListener;

@RunWith(AppTestRunner.class)
public class SettingsTest {

	@After
	public void quit() {
		AppHarness.stop();
	}

	@Test
	public void storedValuesOverDefaultsListenersToldOfChangesOnly() {
		Settings s = Settings.getInstance();
		final Vector<String> told = new Vector<String>();
		PropertyListener listener = new PropertyListener() {
			public void propertyChanged(String key) {
				told.add(key + "=" + Settings.getInstance().get(key));
			}
		};
		// The first argument is the group bits (2 here); the listener is notified about this key.
		PropertyDescriptor interval = new PropertyDescriptor(2, 3, 0, "Intervall", null, null, listener);
		s.register("t.interval", "5", interval);
		s.register("t.name", null, new PropertyDescriptor(2 | 4, 1, 0, "Name", null));
		s.register("t.gps", "true", new PropertyDescriptor(8, 2, 0, "GPS", null));

		assertEquals("5", s.get("t.interval"));
		assertNull(s.get("t.name"));
		assertTrue(s.getBoolean("t.gps"));
		// A missing key returns the given fallback, and 0 when no fallback is given.
		assertEquals(7, s.getInt("t.fehlt", 7));
		assertEquals(0, s.getInt("t.fehlt"));

		s.set("t.interval", "10");
		s.set("t.interval", "10");
		s.put("t.interval", "20", false);
		// Setting the same value twice notifies once, and put with false stores 20 without
		// notifying, so the list holds only the first change.
		assertEquals("[t.interval=10]", told.toString());
		assertEquals(20, s.getInt("t.interval"));
		s.remove("t.interval");
		// Removing the stored value makes the registered default "5" visible again.
		assertEquals(5, s.getInt("t.interval"));
		s.set("t.interval", "5"); // the default is not stored yet: storing it is a change
		assertEquals(2, told.size());

		s.set("t.interval", "zehn");
		// A value that is not a number yields the fallback; without a fallback, getInt throws
		// NumberFormatException.
		assertEquals(3, s.getInt("t.interval", 3));
		try {
			s.getInt("t.interval");
			fail();
		} catch (NumberFormatException expected) {
		}

		// groups are bits: a setting shows in every group whose bit it carries, in registration order
		assertEquals("[t.interval, t.name]", Collections.list(s.getPropertyNames(2)).toString());
		// Mask 4|8 matches t.name (2|4) and t.gps (8) but not t.interval (2).
		assertEquals("[t.name, t.gps]", Collections.list(s.getPropertyNames(4 | 8)).toString());
		s.set("t.intern", "x");
		// A key set without registration gets the shared internalProperty descriptor, and a key
		// never set gets null.
		assertSame(s.internalProperty, s.getProperty("t.intern"));
		assertNull(s.getProperty("t.unbekannt"));

		s.set("site.password", "geheim");
		assertTrue(s.getReport().contains("t.intern=x\n"));
		// The report lists values as key=value lines but leaves out the password value.
		assertFalse(s.getReport().contains("geheim"));
	}

	@Test
	public void valuesSurviveARestartOfTheApp() throws Exception {
		Settings.getInstance().set("t.early", "vorher"); // before the app has a context
		AppHarness.start();
		Settings.getInstance().set("t.later", "nachher");
		// Clearing the private static instance field through reflection makes getInstance build a
		// new object, which can only see the two values if they were stored.
		java.lang.reflect.Field f = Settings.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
		Settings fresh = Settings.getInstance();
		assertEquals("vorher", fresh.get("t.early"));
		assertEquals("nachher", fresh.get("t.later"));
	}
}
