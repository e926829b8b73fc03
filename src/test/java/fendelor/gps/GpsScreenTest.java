/*
 * Drives the GPS menu through AppHarness: switching the GPS on, feeding a simulated fix through
 * DeviceGps, reading the fix page and switching the GPS off again. GpsManager's state is checked
 * after each switch.
 */
package fendelor.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.location.DeviceGps;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import fendelor.apps.navBrowser.AppHarness;
import fendelor.apps.navBrowser.AppTestRunner;
import fendelor.location.GpsManager;
import shared.onyx.lang.StringTable;

@RunWith(AppTestRunner.class)
public class GpsScreenTest {

	@After
	public void quit() {
		AppHarness.stop();
		DeviceGps.stopService();
	}

	/**
	 * The path to the GPS menu is main menu, then the MENU tab, then the GPS entry.
	 */
	private static void openGpsMenu(AppHarness h) {
		h.click(StringTable.menuTitle);
		h.click("MENU");
		h.click(StringTable.menuGps);
	}

	@Test
	public void theGpsMenuSwitchesTheGpsAndShowsTheLastFix() {
		AppHarness h = AppHarness.start();
		openGpsMenu(h);
		assertTrue(h.shows(StringTable.searchGps));
		assertFalse(h.texts().contains(StringTable.gpsData));
		h.click(StringTable.openGps);
		assertTrue(h.waitFor(h.onMainScreen()));
		DeviceGps gps = new DeviceGps(h);
		assertTrue(gps.startService());
		// State 2 is what GpsManager reports once the service runs but has no fix yet.
		assertEquals(2, GpsManager.getInstance().getState());

		openGpsMenu(h);
		h.click(StringTable.gpsData);
		gps.satellites(5);
		gps.fix(47.5, 13.1, 500, 7);
		assertTrue(h.shows("500.0m"));
		// Speed shown in km/h: 2.5 m/s × 3.6 = 9.0.
		assertTrue(h.shows("9.0km")); // 2.5 m/s
		assertTrue(h.shows("7"));
		h.back();
		assertTrue(h.shows(StringTable.closeGps));
		h.click(StringTable.closeGps);
		assertTrue(h.waitFor(h.onMainScreen()));
		// After closing, GpsManager reports state 3.
		assertEquals(3, GpsManager.getInstance().getState());
	}
}
