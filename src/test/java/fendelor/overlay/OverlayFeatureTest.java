package fendelor.overlay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import app.map.MapController;
import app.map.MapLayerRegistry;
import fendelor.apps.common.AppContext;
import fendelor.apps.navBrowser.AppHarness;
import fendelor.poi.PoiSettings;
import shared.onyx.geo.AltitudeSample;
import shared.onyx.lang.StringTable;

@RunWith(fendelor.apps.navBrowser.AppTestRunner.class)
public class OverlayFeatureTest {

	@After
	public void quit() {
		AppHarness.stop();
	}

	private static void write(File f, String text) throws Exception {
		f.getParentFile().mkdirs();
		FileWriter w = new FileWriter(f);
		w.write(text);
		w.close();
	}

	private static void tap(AppHarness h, int x, int y) {
		long t = android.os.SystemClock.uptimeMillis();
		android.view.View root = h.app.getWindow().getDecorView();
		root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
		h.settle();
	}

	/** A GPX outline: the square of the given size around lat, lon. */
	private static String square(double lat, double lon, double d) {
		return "<gpx><trk><trkseg><trkpt lat=\"" + (lat - d) + "\" lon=\"" + (lon - d) + "\"/><trkpt lat=\"" + (lat - d) + "\" lon=\""
				+ (lon + d) + "\"/><trkpt lat=\"" + (lat + d) + "\" lon=\"" + (lon + d) + "\"/><trkpt lat=\"" + (lat + d) + "\" lon=\""
				+ (lon - d) + "\"/></trkseg></trk></gpx>";
	}

	@Test
	public void overlaysAreChosenShownAtThePositionOrderedAndDeleted() throws Exception {
		AppHarness h = AppHarness.start();
		String overlays = h.app.getDataPath("overlays");
		write(new File(overlays, "huette.gpx"), square(47.5, 11.5, 0.01));
		File wege = new File(overlays, "wege.zip");
		write(new File(wege, "wege.gpx"), square(46.0, 10.0, 0.01));

		// the toolbar's overlay switch (behind the three fixed buttons) hides and shows the overlays
		int cell = fendelor.dialogs.BarItem.cellSize();
		assertTrue(MapLayerRegistry.getInstance().isOverlaysVisible());
		tap(h, 3 * cell + cell / 2, cell / 2);
		assertFalse(MapLayerRegistry.getInstance().isOverlaysVisible());
		tap(h, 3 * cell + cell / 2, cell / 2);
		assertTrue(MapLayerRegistry.getInstance().isOverlaysVisible());

		// the overlay chooser of the map menu: the checked file becomes the active overlay
		h.click(StringTable.menuTitle);
		h.click("TRACK");
		h.click(StringTable.overlayMenu);
		h.click("huette.gpx");
		h.click(StringTable.back);
		h.waitFor(() -> MapLayerRegistry.getInstance().getActiveOverlays().length == 1);
		assertArrayEquals(new String[] { "huette.gpx" }, MapLayerRegistry.getInstance().getActiveOverlays());

		// at a position inside it the map's banner names it; outside the message goes
		MapController c = (MapController) AppContext.getInstance().getMapController();
		c.onPositionChanged(new AltitudeSample(47.5, 11.5, 0));
		h.settle();
		assertEquals("[* huette]", Arrays.toString(c.getMessageLines(1)));
		c.onPositionChanged(new AltitudeSample(40, 11.5, 0));
		h.settle();
		assertNull(c.getMessageLines(1));

		// the layers (the chooser went back to the menu page): checking puts a layer into the order, X
		// deletes it
		h.click(StringTable.menuLayer);
		h.click("wege.zip");
		assertTrue(h.shows("[1] wege.zip"));
		// layers and overlays keep each other on
		assertEquals("[wege.zip, huette.gpx]", Arrays.toString(MapLayerRegistry.getInstance().getLayerOrder()));
		h.back();
		h.click(StringTable.overlayMenu);
		h.click("huette.gpx");
		h.click(StringTable.back);
		h.waitFor(() -> MapLayerRegistry.getInstance().getLayerOrder().length < 2);
		assertEquals("[wege.zip]", Arrays.toString(MapLayerRegistry.getInstance().getLayerOrder()));
		h.click(StringTable.menuLayer);
		h.click("X");
		h.waitFor(() -> !wege.exists());
		assertFalse(wege.exists());
		assertFalse(h.shows("wege.zip"));

		// the POI categories of the map menu (from the bundled map data properties)
		h.back();
		h.click(StringTable.menuMap);
		h.click(StringTable.POI_CATEGORIES);
		h.click("Gastronomie");
		assertEquals("[1]", PoiSettings.getInstance().getCategories().toString());
		// the category group closed by its header stays closed when the app starts again
		h.click("< " + StringTable.POI_CATEGORIES);
		assertFalse(h.texts().contains("Gastronomie"));
		h = AppHarness.start();
		h.click(StringTable.menuTitle);
		h.click("TRACK");
		h.click(StringTable.menuMap);
		h.click(StringTable.POI_CATEGORIES);
		assertTrue(h.shows("> " + StringTable.POI_CATEGORIES));
		assertFalse(h.texts().contains("Gastronomie"));
	}
}
