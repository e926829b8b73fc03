/*
 * Drives the tour search end to end through the menus against a LocalServer that serves a tour
 * index and one track file from a cache folder. It checks which index rows the result list shows,
 * that clicking one loads it into the tours directory, and that without a network the search
 * covers only tours loaded before. The second test checks TourInfo record parsing and TourQuery's
 * filtering directly. The first test lowers the static TrackSearch.limit, and quit restores it
 * from the settings after each test.
 */
package fendelor.toursearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.net.ConnectivityManager;

import fendelor.apps.common.AppContext;
import fendelor.apps.navBrowser.AppHarness;
import fendelor.apps.navBrowser.AppTestRunner;
import fendelor.rating.Settings;
import fendelor.track.TrackFixtures;
import fendelor.track.search.TourQuery;
import shared.onyx.geo.AltitudeSample;
import shared.onyx.lang.StringTable;
import shared.onyx.track.Track;
import shared.onyx.track.info.TourInfo;
import stub.server.LocalServer;

@RunWith(AppTestRunner.class)
public class TrackSearchTest {
	private LocalServer server;

	@After
	public void quit() {
		AppHarness.stop();
		if (server != null)
			server.stop();
		// TrackSearch.limit is static, so without this reset the limit of 2 set below would carry
		// over into later tests in the same run.
		TrackSearch.limit = Settings.getInstance().maxSearchResults;
	}

	/** Main menu -> TRACK -> Tracks -> Tourensuche: online search near the map centre, load a tour; then offline. */
	@Test
	public void searchesOnlineLoadsATourAndSearchesOffline() throws Exception {
		File root = new File(RuntimeEnvironment.getApplication().getCacheDir(), "srv");
		// Semicolon-separated rows: id, name, symbol, start latitude and longitude, then numeric
		// fields. t3 at 49 N lies about 1.55 degrees, or roughly 172 km, north of the map centre
		// at 47.45.
		TrackFixtures.write(new File(root, "trailview2/api/tour/index.txt"),
				"t1;Almrunde;hike;47.5;13.1;1;2;1\nt2;Almweg;hike;47.6;13.2;0;0;1\nt3;Alm am See;hike;49;13.1;0;0;1\nt4;Seeweg;hike;47.5;13.1;0;0;1\nt5;Almsteig;hike;47.7;13.3;0;0;1\n");
		TrackFixtures.write(new File(root, "trailview2/api/tour/t1.trk"), "[track]\n#name=Almrunde\n47.5;13.1;500;1700000000\n47.51;13.11;510;1700000060\n");
		server = new LocalServer(root);
		server.start();
		final AppHarness h = TrackFixtures.startWithMap();
		TrackFixtures.openMap(h, 47.45, 13.05);
		Settings.getInstance().set("serverUrl", server.getBaseUrl());
		// Of the rows that match "alm" and lie near the map centre (t1, t2, t5), only the first
		// two can be listed with this limit.
		TrackSearch.limit = 2; // as read from maxSearchResults

		h.click(StringTable.menuTitle);
		h.click("TRACK");
		h.click(StringTable.menuTrack);
		h.click(StringTable.TOUR_SEARCH_TITLE);
		h.click(StringTable.ok);
		// The lower-case text still matches "Almrunde": matching ignores case, as "ALM" in the
		// second test shows too.
		h.type(StringTable.TOUR_NAME, "alm");
		h.click(StringTable.REFRESH);
		// "Alm am See" lies beyond the 50 km around the map centre, "Seeweg" has another name, "Almsteig" is the third
		assertTrue(h.shows(StringTable.TOUR_RESULTS_TITLE));
		assertTrue(h.shows("Almweg"));
		assertFalse(h.texts().contains("Alm am See") || h.texts().contains("Seeweg") || h.texts().contains("Almsteig"));

		h.click("Almrunde");
		assertTrue(h.waitFor(new AppHarness.Condition() {
			public boolean met() {
				return h.app.getOpenedTrack() != null;
			}
		}));
		Track tour = h.app.getOpenedTrack();
		assertEquals("Almrunde", tour.getName());
		// The loaded tour is saved under the tours directory, named by its id from the index row.
		assertEquals(AppContext.getInstance().getDirectory("tours") + "t1.trk", tour.getFileName());

		// offline the search runs over the tours loaded before
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network info, the app sees itself as offline when the search runs again.
		shadowOf(cm).setActiveNetworkInfo(null);
		h.click(StringTable.NEW_SEARCH);
		h.click(StringTable.REFRESH);
		assertTrue(h.shows("Almrunde"));
		// Almweg was only listed, never loaded, so the offline search cannot find it.
		assertFalse(h.texts().contains("Almweg"));
	}

	/** Tour records (missing fields count as 0) and which tours a query keeps. */
	@Test
	public void tourRecordsAndQueries() {
		// The empty third field yields a null symbol rather than an empty one.
		TourInfo full = new TourInfo("t1;Almrunde;;47.5;13.1;2;3;1");
		assertNull(full.symbol);
		assertTrue(full.isFree());
		assertEquals(3, full.quality);
		// Writing a record and parsing it again must give the same record, so toRecord and the
		// parsing constructor stay in step.
		assertEquals(full.toRecord(), new TourInfo(full.toRecord()).toRecord());
		// Only id and name are given: the position stays null and the numeric fields read as 0.
		TourInfo bare = new TourInfo("t9;Seeweg");
		assertNull(bare.position);
		assertEquals(0, bare.difficulty);
		assertFalse(bare.isFree());

		TourQuery query = new TourQuery();
		query.text = "ALM";
		query.radius = 10;
		assertTrue(query.matches(full)); // no location: any distance
		// 0.1 degree of latitude is about 11.1 km, beyond the radius of 10.
		query.setLocation(new AltitudeSample(47.6, 13.1, 0)); // 11 km away
		assertFalse(query.matches(full));
		// A radius of 0 turns the distance check off, so only the text decides.
		query.radius = 0;
		assertTrue(query.matches(full));
		// Empty text matches any name, so only the missing start position can reject the bare
		// tour.
		query.text = "";
		query.radius = 10;
		assertFalse(query.matches(bare)); // no start: not near anything
	}
}
