/*
 * Imports tracks through the menu and checks which map each opens on, the navigation intent sent
 * to an outside app, GPX parsing, the screen positions of drawn points, and route tracking driven
 * by a simulated GPS. importTrack drives the menu and blocks until the opened track's file name
 * matches, then lets the app settle, so each later step sees the new track. The second test calls
 * RouteTracker.nextTurnPoint on a route built point by point.
 */
package fendelor.track;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import javax.microedition.location.DeviceGps;
import javax.microedition.ui.Graphics;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import app.map.MapController;
import app.map.RouteMapView;
import fendelor.apps.common.AppContext;
import fendelor.apps.navBrowser.AppHarness;
import fendelor.apps.navBrowser.AppTestRunner;
import shared.onyx.lang.StringTable;
import shared.onyx.track.Track;
import shared.onyx.track.TrackContext;
import shared.onyx.track.TrackPoint;

@RunWith(AppTestRunner.class)
public class RouteTrackerTest {
	@After
	public void quit() {
		AppHarness.stop();
		DeviceGps.stopService();
	}

	/**
	 * The wait compares file names, not just non-null: after the first import a track is already
	 * open, so a null check would pass at once.
	 */
	private static void importTrack(final AppHarness h, final String file) {
		h.click(StringTable.menuTitle);
		h.click("SPEICHERN");
		h.click(StringTable.menuImport);
		h.click(file);
		assertTrue(h.waitFor(new AppHarness.Condition() {
			public boolean met() {
				return h.app.getOpenedTrack() != null && file.equals(new File(h.app.getOpenedTrack().getFileName()).getName());
			}
		}));
		h.settle();
	}

	/** Imported tracks open on the installed map that covers them; navigation goes to the outside navigator; follow a route. */
	@Test
	public void opensTracksOnTheirMapNavigatesAndFollowsARoute() throws Exception {
		AppHarness h = TrackFixtures.startWithMap();
		// No map is open before the first import; the import opens one.
		assertNull(AppContext.getMainMap());
		File dir = new File(AppContext.getInstance().getDirectory("tracks"));
		// The #route pairs are lat,lon; the last pair, 47.6,13.2, is the destination checked at
		// 337 and 338.
		TrackFixtures.write(new File(dir, "gipfel.trk"), "[track]\n#navigation=1\n#route=47.5,13.1;47.6,13.2\n47.5;13.1;500;1700000000\n47.6;13.2;900;1700003600\n");
		TrackFixtures.write(new File(dir, "winkel.trk"), "[track]\n47.5;13.1;500;1700000000\n47.51;13.1;520;1700000600\n47.51;13.115;530;1700001200\n");

		importTrack(h, "gipfel.trk");
		// gipfel's points, 47.5 to 47.6 N and 13.1 to 13.2 E, fall inside alpen's bounds of 47..48
		// N and 12.5..14 E.
		assertEquals("alpen", String.valueOf(AppContext.getMainMap()));
		// Robolectric records the activity the app started: the navigation handoff to the outside
		// navigator.
		Intent navigator = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, navigator.getAction());
		assertEquals("geo:47.6,13.2?q=47.6,13.2", navigator.getDataString());
		assertEquals("47.6,13.2", navigator.getStringExtra("route"));

		// a plain GPX 1.1 file opens as well, with its points' elevation and time where given
		TrackFixtures.write(new File(dir, "spitz.gpx"), "<?xml version=\"1.0\"?>\n<gpx version=\"1.1\" creator=\"t\"><trk><trkseg>\n<trkpt lat=\"47.5\" lon=\"13.1\"/>\n"
				+ "<trkpt lat=\"47.51\" lon=\"13.1\"><ele>520</ele><time>2023-11-14T22:23:20Z</time></trkpt>\n</trkseg></trk></gpx>\n");
		importTrack(h, "spitz.gpx");
		TrackPoint top = h.app.getOpenedTrack().getTrackPoint(1);
		assertEquals(2, h.app.getOpenedTrack().getSize());
		// The first trkpt has no ele, so its altitude reads as 0.
		assertEquals(0f, h.app.getOpenedTrack().getTrackPoint(0).getAltitude(), 0f);
		assertEquals(47.51, top.getLatitude(), 1e-9);
		assertEquals(520f, top.getAltitude(), 0f);
		// 2023-11-14T22:23:20Z is 1700000000 (22:13:20) plus 600 seconds.
		assertEquals(1700000600L, top.timestamp);

		importTrack(h, "winkel.trk");
		// drawn on its map, the track's points take their screen positions from the map view
		AppContext.getInstance().getMapView().paint(new Graphics(new Canvas(Bitmap.createBitmap(320, 400, Bitmap.Config.ARGB_8888))), 320, 400);
		Track shown = h.app.getOpenedTrack();
		TrackPoint start = shown.getTrackPoint(0), north = shown.getTrackPoint(1), east = shown.getTrackPoint(2);
		// start and north share longitude 13.1, so they get the same x. north's higher latitude
		// gives a smaller y, because screen y grows downward.
		assertEquals(start.screenX, north.screenX);
		assertTrue(north.screenY < start.screenY);
		// north and east share latitude 47.51, so they get the same y, and east's larger longitude
		// gives a larger x.
		assertEquals(north.screenY, east.screenY);
		assertTrue(east.screenX > north.screenX);
		DeviceGps gps = new DeviceGps(h);
		h.app.connectGps();
		assertTrue(gps.startService());
		gps.satellites(5);
		// The position is placed at the route's first point before tracking starts.
		gps.fix(47.5, 13.1, 500, 7);
		h.click(StringTable.menuTitle);
		h.click("WP");
		h.click(StringTable.menuCurrentTrack);
		h.click("winkel");
		h.click(StringTable.menuTitle);
		h.click(StringTable.routeTracking);
		RouteMapView view = (RouteMapView) AppContext.getInstance().getMapView();
		assertNotNull(view.getRouteTracker());

		// the bend of the route raises the turn-point alarm; the end of the route ends the tracking
		MapController map = AppContext.getInstance().getMapController();
		// 47.505 is about 555 m short of the bend at 47.51, so no message yet.
		gps.fix(47.505, 13.1, 510, 7);
		assertNull(map.getMessageLines(1));
		// 47.5099 is about 11 m short of the bend, close enough for the turn-point alarm.
		gps.fix(47.5099, 13.1, 520, 7);
		assertArrayEquals(new String[] {StringTable.turnPoint}, map.getMessageLines(1));
		assertNotNull(view.getRouteTracker());
		// 13.1149 is about 7.5 m from the last point at 13.115; reaching the end clears the
		// tracker.
		gps.fix(47.51, 13.1149, 520, 7);
		assertNull(view.getRouteTracker());
	}

	/** Turn points: bends of more than 45 degrees (also across north), then the end of the route. */
	@Test
	public void turnPointsOfARoute() {
		Track route = new Track(TrackContext.getInstance().create(false, false), (String) null);
		RouteTracker tracker = new RouteTracker(route) {
			public void onTurnPoint(TrackPoint turnPoint, boolean alarm) {
			}
		};
		// An empty route has no turn point and gives -1.
		assertEquals(-1, tracker.nextTurnPoint(0));
		// Bearings between neighbours: about 11, 349, 90 and 84 degrees.
		double[][] points = {{47.5, 13.1}, {47.501, 13.1003}, {47.502, 13.1}, {47.502, 13.1015}, {47.5021, 13.103}};
		for (int i = 0; i < points.length; i++)
			route.addPoint(new TrackPoint(points[i][0], points[i][1], 500, 1700000000 + i * 20));
		assertEquals(5, route.getSize());
		assertEquals(2, tracker.nextTurnPoint(0)); // 11 -> 349 degrees is no turn, 349 -> 90 is one
		// Starting at a turn point returns that same index.
		assertEquals(2, tracker.nextTurnPoint(2));
		// From 90 to 84 degrees is only a 6 degree change, so no bend follows index 3 and the
		// result is the route's last point.
		assertEquals(4, tracker.nextTurnPoint(3));
	}
}
