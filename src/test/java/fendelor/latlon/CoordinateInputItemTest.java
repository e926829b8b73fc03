/*
 * Checks position entry on a running map. startOnMap writes a one-part atlas covering latitude
 * 47–48 and longitude 12.5–14, starts the app on it and centres it near (47.45, 13.05). The tests
 * then type coordinates into the position dialog, reached from the map's search button or from the
 * navigation start. They check the centred map or the navigation target, and switch between the
 * formats listed in AltitudeSample.FORMAT_NAMES to see that a value is carried across each change.
 */
package fendelor.latlon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import app.map.MapPosition;
import app.map.MapView;
import fendelor.apps.common.AppContext;
import fendelor.apps.navBrowser.AppHarness;
import fendelor.apps.navBrowser.AppTestRunner;
import fendelor.dialogs.BarItem;
import fendelor.map.data.Atlas;
import fendelor.rating.Settings;
import shared.onyx.geo.AltitudeSample;
import shared.onyx.lang.StringTable;
import shared.onyx.track.TrackPoint;

@RunWith(AppTestRunner.class)
public class CoordinateInputItemTest {

	@After
	public void quit() {
		AppHarness.stop();
	}

	/**
	 * Creates missing parent folders first so that the map tree can be written in one call per
	 * file.
	 */
	private static void write(File f, String text) throws Exception {
		f.getParentFile().mkdirs();
		FileWriter w = new FileWriter(f);
		w.write(text);
		w.close();
	}

	/** The app on an installed map around (47.5, 13.1). */
	private static AppHarness startOnMap() throws Exception {
		File data = new File(RuntimeEnvironment.getApplication().getFilesDir(), "store/navbr");
		write(new File(data, "maps/alpen/atlas.mf"), "name=alpen\nparts=p1\n");
		write(new File(data, "maps/alpen/p1/map.mf"), "minLat=47\nminLon=12.5\nmaxLat=48\nmaxLon=14\nwidth=2560\nheight=2560\n");
		// The app folder setting is written before the harness starts, so the started app looks
		// for maps there.
		Settings.getInstance().set("app", data.getPath());
		AppHarness h = AppHarness.start();
		// The first loaded atlas is the only one written, alpen.
		final Atlas map = (Atlas) Atlas.loadAll(7, null)[0];
		// openMap is posted to the UI thread, and settle then waits for it to take effect.
		h.app.runOnUiThread(new Runnable() {
			public void run() {
				AppContext.getInstance().openMap(map, MapPosition.of(new AltitudeSample(47.45, 13.05, 0)), MapView.MapType.MAP_TYPE_2D);
			}
		});
		h.settle();
		return h;
	}

	@Test
	public void anEnteredPositionIsShownOnTheMapAndANavigationTarget() throws Exception {
		AppHarness h = startOnMap();
		// the map's search button (top left): the search menu
		h.tap(BarItem.cellSize() / 2, BarItem.cellSize() / 2);
		assertTrue(h.shows(StringTable.TOUR_SEARCH_TITLE)); // tour search
		h.click(StringTable.enterPosition);
		// Degrees followed by minutes: 4730.0000 is 47° 30' = 47.5, and 1306.0000 is 13° 6' =
		// 13.1.
		h.type(0, "4730.0000"); // degrees and minutes
		h.type(1, "1306.0000");
		h.click(StringTable.ok);
		assertTrue(h.waitFor(h.onMainScreen()));
		AltitudeSample centre = AppContext.getInstance().getMapView().getCenter();
		assertEquals(47.5, centre.getLatitude(), 1e-6);
		assertEquals(13.1, centre.getLongitude(), 1e-6);

		h.click(StringTable.menuTitle);
		h.click("MENU");
		h.click(StringTable.menuStartNavigation);
		h.type(0, "4731.0000");
		h.type(1, "1307.0000");
		h.click(StringTable.ok);
		assertTrue(h.waitFor(h.onMainScreen()));
		TrackPoint target = h.app.getOpenedTrack().getWaypoint(0);
		// 4731 gives 47 + 31/60 = 47.51667, and 1307 gives 13 + 7/60 = 13.11667.
		assertEquals(47.51667, target.getLatitude(), 1e-5);
		assertEquals(13.11667, target.getLongitude(), 1e-5);

		// with decimal commas, a three-digit longitude keeps its value when the format changes
		Settings.getInstance().set("options", "32");
		h.click(StringTable.menuTitle);
		h.click("MENU");
		h.click(StringTable.menuStartNavigation);
		h.type(0, "4730,0");
		// 11230,0 has three degree digits: 112° 30' = 112.5. The format switch must keep all
		// three.
		h.type(1, "11230,0");
		format(h, AltitudeSample.FORMAT_NAMES[1], AltitudeSample.FORMAT_NAMES[2]);
		h.click(StringTable.ok);
		assertTrue(h.waitFor(h.onMainScreen()));
		target = h.app.getOpenedTrack().getWaypoint(0);
		assertEquals(47.5, target.getLatitude(), 1e-5);
		assertEquals(112.5, target.getLongitude(), 1e-5);
	}

	/** Switching the format shows the entered position in the new one (read back from the old). */
	@Test
	public void theFormatsConvertIntoEachOther() throws Exception {
		AppHarness h = startOnMap();
		h.tap(BarItem.cellSize() / 2, BarItem.cellSize() / 2);
		h.click(StringTable.enterPosition);
		String[] names = AltitudeSample.FORMAT_NAMES;
		// Format 2 takes decimal degrees, so 47.5 and 13.1 are typed as they are.
		format(h, names[1], names[2]);
		h.type(0, "47.5");
		h.type(1, "13.1");
		format(h, names[2], names[0]);
		// Format 0 shows degrees, minutes and seconds run together: 47° 30' 00" becomes 473000,
		// and 13° 06' 00" becomes 130600.
		assertTrue(h.texts().toString(), h.texts().contains("473000") && h.texts().contains("130600"));
		format(h, names[0], names[1]);
		assertTrue(h.texts().toString(), h.texts().contains("4730.0") && h.texts().contains("1306.0"));
		format(h, names[1], names[3]);
		assertTrue(h.texts().toString(), h.texts().contains("473000.0") && h.texts().contains("130600.0"));
		format(h, names[3], names[4]);
		// Format 4 shows the position as three numbers, 5262479, 356906 and 33, as they are
		// asserted here.
		assertTrue(h.texts().toString(), h.texts().contains("5262479") && h.texts().contains("356906") && h.texts().contains("33"));
		// In format 6 the last five digits of those numbers appear after "33T UN". They may be one
		// lower (56905, 62478) because the values are truncated.
		format(h, names[4], names[6]);
		// the truncated grid values are a metre south-west
		assertTrue(h.texts().toString(), h.texts().toString().matches(".*33T UN 5690[56] 6247[89].*"));
		format(h, names[6], names[5]);
		h.click(StringTable.ok);
		assertTrue(h.waitFor(h.onMainScreen()));
		// The grid formats hold whole metres, so after the round trip the centre may be off by up
		// to 3e-5 degrees.
		AltitudeSample centre = AppContext.getInstance().getMapView().getCenter();
		// whole metres on the way
		assertEquals(47.5, centre.getLatitude(), 3e-5);
		assertEquals(13.1, centre.getLongitude(), 3e-5);
	}

	/**
	 * Clicking the current format name opens the choice; clicking the target name picks it.
	 */
	private static void format(AppHarness h, String from, String to) {
		h.click(from);
		h.click(to);
	}
}
