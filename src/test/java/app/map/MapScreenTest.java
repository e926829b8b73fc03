package app.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import javax.microedition.location.DeviceGps;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import android.app.ActivityManager;
import android.content.Context;
import android.view.KeyEvent;

import fendelor.apps.common.AppContext;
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
		android.content.pm.ConfigurationInfo gl = new android.content.pm.ConfigurationInfo();
		gl.reqGlEsVersion = 0x20000; // a device with the 3D view
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
		AppHarness h = AppHarness.start();
		final MapController c = MapTestData.openTestMap(h);
		assertEquals(MapTestData.TITLE, c.getMapView().getMapDescriptor().getTitle());

		// the compass opens the zoom controls; back closes them and stays on the map
		int[] p = MapTestData.pointIn(c, c.compassLayer::contains);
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

		// back from the 3D view on the main map, the GPS positions reach the map
		MapView map = c.getMapView();
		assertTrue(AppContext.getInstance().openMap(map.getMapDescriptor(), null, MapView.MapType.MAP_TYPE_3D));
		AppContext.getInstance().showMainMap();
		assertTrue(c.getMapView() == map);
		DeviceGps gps = new DeviceGps(h);
		h.app.connectGps();
		assertTrue(gps.startService());
		gps.fix(47.5, 11.5, 500, 7);
		assertTrue(map.hasFix());
	}
}
