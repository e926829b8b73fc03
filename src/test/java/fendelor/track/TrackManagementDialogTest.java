/*
 * Drives the track list through the main menu over a tracks folder holding two dated .trk files,
 * and checks the folder's contents after each action. The actions are rename, delete, open, export
 * of the current track, its properties, export of an imported GPX file, and moving the folder
 * through the settings. The sorted helper is shared with EditTrackViewTest so that listings
 * compare without depending on directory order.
 */
package fendelor.track;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import fendelor.apps.common.AppContext;
import fendelor.apps.navBrowser.AppHarness;
import fendelor.apps.navBrowser.AppTestRunner;
import fendelor.rating.Settings;
import shared.onyx.lang.StringTable;
import shared.onyx.track.Track;

@RunWith(AppTestRunner.class)
public class TrackManagementDialogTest {
	@After
	public void quit() {
		AppHarness.stop();
	}

	/**
	 * File.list gives no order, hence the sort; for a folder that does not exist list returns null
	 * and the sort throws.
	 */
	static String[] sorted(File dir) {
		String[] names = dir.list();
		Arrays.sort(names);
		return names;
	}

	/** Main menu -> TRACK -> Route: list, rename, delete, open; export; properties; tracks folder moved. */
	@Test
	public void managesTheTracksFolder() throws Exception {
		final AppHarness h = AppHarness.start();
		File dir = new File(AppContext.getInstance().getDirectory("tracks"));
		TrackFixtures.write(new File(dir, "2024-05-01_runde.trk"), "[track]\n47.5;13.1;500;1700000000\n47.51;13.11;510;1700000060\n");
		TrackFixtures.write(new File(dir, "2024-06-01_gipfel.trk"), "[track]\n47.6;13.2;900;1700000000\n47.61;13.21;1510;1700003600\n");

		h.click(StringTable.menuTitle);
		h.click("TRACK");
		h.click(StringTable.menuRoute);
		// Entries show without the .trk extension.
		assertEquals(Arrays.asList("2024-06-01_gipfel", "2024-05-01_runde"), h.texts().subList(1, 3)); // newest first
		h.click("2024-05-01_runde");
		h.longClick("2024-05-01_runde");
		h.click(StringTable.rename);
		// The slash cannot stay in a file name; 504 shows it replaced by an underscore.
		h.type(StringTable.trackName, "Haus/runde");
		h.click(StringTable.ok);
		assertArrayEquals(new String[] {"2024-06-01_gipfel.trk", "Haus_runde.trk"}, sorted(dir));
		h.click("Haus_runde");
		h.longClick("Haus_runde");
		h.click(StringTable.delete);
		h.click(StringTable.ok);
		assertArrayEquals(new String[] {"2024-06-01_gipfel.trk"}, sorted(dir));
		h.click("2024-06-01_gipfel");
		h.click(StringTable.openLabel);
		assertTrue(h.waitFor(new AppHarness.Condition() {
			public boolean met() {
				return h.app.getOpenedTrack() != null;
			}
		}));

		// with a track open the list is the current track's: export it as a new .trk
		h.click(StringTable.menuTitle);
		h.click("WP");
		h.click(StringTable.menuCurrentTrack);
		h.click(StringTable.menuTitle);
		h.click(StringTable.exportTrack);
		String[] names = sorted(dir);
		assertEquals(2, names.length);
		// The export has the original's length; the check relies on the export's name sorting
		// after "2024-06-01_gipfel.trk".
		assertEquals(new File(dir, "2024-06-01_gipfel.trk").length(), new File(dir, names[1]).length());

		// properties of the opened track
		h.click(StringTable.menuTitle);
		h.click("WP");
		h.click(StringTable.menuWpList);
		assertTrue(h.shows(StringTable.activeTrackProperties));
		// The properties screen shows the full path of the open track's file.
		assertTrue(h.shows(new File(dir, "2024-06-01_gipfel.trk").getPath()));

		// an imported GPX track is exported and saved to its own .trk file: the GPX file stays as it is
		File gpx = TrackFixtures.write(new File(dir, "tour.gpx"), "<?xml version=\"1.0\"?>\n<gpx version=\"1.1\" creator=\"t\"><trk><trkseg>\n"
				+ "<trkpt lat=\"46.5\" lon=\"11.7\"><ele>1500</ele></trkpt>\n<trkpt lat=\"46.51\" lon=\"11.71\"><ele>1600</ele></trkpt>\n</trkseg></trk></gpx>\n");
		byte[] gpxBytes = Files.readAllBytes(gpx.toPath());
		h.back();
		h.click(StringTable.menuTitle);
		h.click("SPEICHERN");
		h.click(StringTable.menuImport);
		h.click("tour.gpx");
		assertTrue(h.waitFor(new AppHarness.Condition() {
			public boolean met() {
				return h.app.getOpenedTrack() != null && h.app.getOpenedTrack().getFileName().endsWith("tour.gpx");
			}
		}));
		// A snapshot of the folder, so the comparison after the export yields just the new files.
		List<String> before = Arrays.asList(sorted(dir));
		h.click(StringTable.menuTitle);
		h.click("WP");
		h.click(StringTable.menuCurrentTrack);
		h.click(StringTable.menuTitle);
		h.click(StringTable.exportTrack);
		// Exporting leaves the imported GPX file byte for byte as it was.
		assertArrayEquals(gpxBytes, Files.readAllBytes(gpx.toPath()));
		assertEquals("tour#1.trk", new File(h.app.getOpenedTrack().getFileName()).getName());
		List<String> added = new ArrayList<String>(Arrays.asList(sorted(dir)));
		added.removeAll(before);
		// Two files were added. In sorted order the second is the one now open, and the first is
		// loaded below to check it holds the GPX's two points.
		assertEquals("tour#1.trk", added.get(1));
		Track exported = Track.load(null, new File(dir, added.get(0)).getPath());
		assertEquals(2, exported.getSize());
		assertEquals(46.5, exported.getPoint(0).getLatitude(), 1e-5);
		// This count is compared with the new folder after the move.
		int files = dir.list().length;

		// another tracks folder in the settings: the tracks move there
		Settings.getInstance().set("use ape dir", "1");
		assertTrue(h.shows(StringTable.tracksMoved));
		assertEquals(0, dir.list().length);
		assertEquals(files, new File(GpsRecorder.getTracksDir()).list().length);
	}
}
