package app.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import android.view.KeyEvent;

import fendelor.apps.navBrowser.AppHarness;
import fendelor.util.CoordinateFormat;

@RunWith(fendelor.apps.navBrowser.AppTestRunner.class)
public class MapScreenTest {

	@After
	public void quit() {
		AppHarness.stop();
	}

	private static Object hideThread(MapGuiLayer c) {
		try {
			java.lang.reflect.Field f = MapGuiLayer.class.getDeclaredField("hideThread");
			f.setAccessible(true);
			return f.get(c);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	@Test
	public void controlLayerAnswersTouchAndKeys() throws Exception {
		AppHarness h = AppHarness.start();
		final MapController c = MapTestData.openTestMap(h);
		assertEquals(MapTestData.TITLE, c.getMapView().getMapDescriptor().getTitle());

		// the compass opens the zoom controls; back closes them and stays on the map
		int[] p = MapTestData.pointIn(c, c.navLayer::contains);
		MapTestData.tap(h, p[0], p[1]);
		assertTrue(c.zoomController.isVisible());
		// the top of the zoom bar zooms in
		int zoom = c.getMapView().getZoomLevel();
		int[] plus = MapTestData.pointIn(c, c.zoomController::contains);
		MapTestData.tap(h, plus[0], plus[1]);
		assertEquals(zoom + 1, c.getMapView().getZoomLevel());
		h.back();
		assertFalse(c.zoomController.isVisible());
		assertTrue(AppHarness.screen() == c.getScreen());

		// the fire key shows the map centre in the banner, a second press hides it (once the banner
		// no longer waits to hide the loading message of the opened map)
		h.waitFor(() -> hideThread(c) == null);
		MapTestData.key(h, KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(CoordinateFormat.formatShort(c.getMapView().getCenter()), c.infoLayer.getMessageLines(1)[0]);
		MapTestData.key(h, KeyEvent.KEYCODE_DPAD_CENTER);
		assertFalse(c.infoLayer.hasMessage(1));

		// two taps on the info banner make the map follow the position
		assertFalse(c.getMapView().isFollowing());
		p = MapTestData.pointIn(c, c.infoLayer::contains);
		MapTestData.tap(h, p[0], p[1]);
		MapTestData.tap(h, p[0], p[1]);
		assertTrue(c.getMapView().isFollowing());

		// a drag over the map moves it (to the east when dragged to the left) and ends following
		double lon = c.getMapView().getCenter().getLongitude();
		MapTestData.drag(h, 200, 300, 100, 300);
		assertTrue(c.getMapView().getCenter().getLongitude() > lon);
		assertFalse(c.getMapView().isFollowing());
	}
}
