/*
 * Runs the track editor through the UI and through TrackEditController directly. The Places shadow
 * replaces Geocoder, so any position gets the address list the test put into Places.found, and the
 * editor's auto-name offers names from it. The first test starts a simulated GPS, renames a
 * recorded track after a place, turns routing on and checks the .nav properties file written
 * beside the .trk. It then opens the track, adds a waypoint at the current position and toggles
 * graph options that persist when the form reopens. The second test checks that a save never
 * overwrites another track and that the .nav file follows its track.
 */
package fendelor.track;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import javax.microedition.location.DeviceGps;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import android.location.Address;
import android.location.Geocoder;

import fendelor.apps.common.AppContext;
import fendelor.apps.navBrowser.AppHarness;
import fendelor.apps.navBrowser.AppTestRunner;
import fendelor.view.graph.GraphOptionsForm;
import shared.onyx.data.TrackFile;
import shared.onyx.lang.StringTable;
import shared.onyx.platform.DistanceUnit;

/**
 * Registers the Places shadow for every test in this class.
 */
@RunWith(AppTestRunner.class)
@Config(shadows = EditTrackViewTest.Places.class)
public class EditTrackViewTest {
	/** The device's geocoding service: the addresses it knows for any position. */
	@Implements(Geocoder.class)
	public static class Places {
		/**
		 * Set by the test before the editor asks. Every lookup returns this list, whatever lat,
		 * lon and max are given. Nothing clears it between tests.
		 */
		static List<Address> found;

		@Implementation
		protected static boolean isPresent() {
			return true;
		}

		@Implementation
		protected List<Address> getFromLocation(double lat, double lon, int max) {
			return found;
		}
	}

	@After
	public void quit() {
		AppHarness.stop();
		// This runs after AppHarness.stop, because the app stops its location service on exit and
		// stopService then destroys what is left.
		DeviceGps.stopService();
	}

	/** Track list -> Track bearbeiten (name from the places at the position, routing); a waypoint; graph options. */
	@Test
	public void editsATrackAWaypointAndTheGraphOptions() throws Exception {
		final AppHarness h = TrackFixtures.startWithMap();
		TrackFixtures.openMap(h, 47.5, 13.5);
		DeviceGps gps = new DeviceGps(h);
		h.app.connectGps();
		// startService waits for the service that connectGps asked for, so connectGps must come
		// first.
		assertTrue(gps.startService());
		gps.satellites(5);
		Address place = new Address(Locale.GERMANY);
		place.setLocality("Hallstatt");
		place.setThoroughfare("Seestraße");
		Places.found = Arrays.asList(place);
		File dir = new File(AppContext.getInstance().getDirectory("tracks"));
		TrackFixtures.write(new File(dir, "2024-05-01_runde.trk"), "[track]\n47.5;13.1;500;1700000000\n47.51;13.11;510;1700000060\n");

		h.click(StringTable.menuTitle);
		h.click("TRACK");
		h.click(StringTable.menuRoute);
		h.click(StringTable.menuTitle);
		h.click(StringTable.editTrackTitle);
		// This position becomes the waypoint's at 227, checked there to 1e-6.
		gps.fix(47.56012, 13.65, 511, 7); // between whole seconds
		h.click(StringTable.autoName);
		// "Hallstatt" is the locality of the one Address in Places.found.
		h.click("Hallstatt");
		h.click(StringTable.ok);
		h.click(StringTable.routing); // needs warnings (on) and a connection; other maps than OSM get a hint
		assertTrue(h.shows(StringTable.routingMapWarning));
		h.click(StringTable.dismiss);
		h.click(StringTable.save);
		// The dated file name is gone; the .nav file exists because routing was turned on.
		assertArrayEquals(new String[] {"Hallstatt.nav", "Hallstatt.trk"}, TrackManagementDialogTest.sorted(dir));
		Properties nav = new Properties();
		nav.load(new FileInputStream(new File(dir, "Hallstatt.nav")));
		// The routing unit is stored as "km", and warnings keep their default of on.
		assertEquals("km", nav.getProperty("routing"));
		assertEquals("true", nav.getProperty("warnings"));

		// the list shows the new name; opened, the track gets a waypoint at the current position
		h.click("Hallstatt");
		// The list entry now carries the new name, without its extension.
		h.click(StringTable.openLabel);
		assertTrue(h.waitFor(new AppHarness.Condition() {
			public boolean met() {
				return h.app.getOpenedTrack() != null;
			}
		}));
		h.click(StringTable.menuTitle);
		h.click("WP");
		h.click(StringTable.menuWpEdit);
		h.type(StringTable.comment, "Quelle");
		h.click(StringTable.ok);
		assertEquals(1, h.app.getOpenedTrack().getWaypointCount());
		assertEquals("Quelle", h.app.getOpenedTrack().getWaypoint(0).getName());
		assertEquals(47.56012, h.app.getOpenedTrack().getWaypoint(0).getLatitude(), 1e-6); // the fix, unedited

		// graph options of the track (its properties), kept for the next time
		h.click(StringTable.menuWpList);
		h.click(StringTable.graphOptions);
		GraphOptionsForm graphs = (GraphOptionsForm) AppHarness.screen();
		// Defaults for a track with no stored graph options: elevation on, heart rate off.
		assertTrue(graphs.elevationGraph.isChecked());
		assertFalse(graphs.heartRateGraph.isChecked());
		h.click(StringTable.heartRateGraph);
		// Leaving the form stores the change; reopening it reads the options back from the track's
		// properties.
		h.back();
		h.click(StringTable.graphOptions);
		graphs = (GraphOptionsForm) AppHarness.screen();
		assertTrue(graphs.heartRateGraph.isChecked());
		// Toggling heart rate leaves the elevation choice as it was.
		assertTrue(graphs.elevationGraph.isChecked());
	}

	/** The editor's file rules: no rename over another track; the options move with the track. */
	@Test
	public void renameKeepsOtherTracksAndMovesTheOptions() throws Exception {
		File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "edit");
		File track = TrackFixtures.write(new File(dir, "a.trk"), "[track]\n");
		TrackFixtures.write(new File(dir, "b.trk"), "[track]\n");
		TrackEditController editor = new TrackEditController(track.getPath(), null);
		assertNull(editor.getRoutingUnit()); // no options yet: no routing, warnings on
		assertTrue(editor.isWarningsEnabled());
		editor.setRoutingUnit(DistanceUnit.MILE);
		editor.setWarningsEnabled(false);
		editor.setFile(new TrackFile(new File(dir, "b.trk").getPath()));
		// b.trk already exists, so save returns false, renames nothing and writes no .nav file.
		assertFalse(editor.save());
		assertArrayEquals(new String[] {"a.trk", "b.trk"}, TrackManagementDialogTest.sorted(dir));

		editor.setFile(new TrackFile(new File(dir, "c.trk").getPath()));
		assertTrue(editor.save());
		// a.trk became c.trk, and c.nav was written because the routing unit and warnings differ
		// from the defaults.
		assertArrayEquals(new String[] {"b.trk", "c.nav", "c.trk"}, TrackManagementDialogTest.sorted(dir));
		editor.setFile(new TrackFile(new File(dir, "d.trk").getPath()));
		// A second rename moves both files, leaving no c.nav behind.
		assertTrue(editor.save());
		assertArrayEquals(new String[] {"b.trk", "d.nav", "d.trk"}, TrackManagementDialogTest.sorted(dir));
		// A fresh controller on d.trk reads the options back from d.nav.
		TrackEditController again = new TrackEditController(new File(dir, "d.trk").getPath(), null);
		assertEquals(DistanceUnit.MILE, again.getRoutingUnit());
		assertFalse(again.isWarningsEnabled());
	}
}
