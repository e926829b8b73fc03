package fendelor.track;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import fendelor.apps.common.AppContext;
import fendelor.apps.navBrowser.AppHarness;
import fendelor.apps.navBrowser.AppTestRunner;
import fendelor.rating.Settings;
import shared.onyx.lang.StringTable;

@RunWith(AppTestRunner.class)
public class TrackManagementDialogTest {
	@After
	public void quit() {
		AppHarness.stop();
	}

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
		assertEquals(Arrays.asList("2024-06-01_gipfel", "2024-05-01_runde"), h.texts().subList(1, 3)); // newest first
		h.click("2024-05-01_runde");
		h.longClick("2024-05-01_runde");
		h.click(StringTable.rename);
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
		assertEquals(new File(dir, "2024-06-01_gipfel.trk").length(), new File(dir, names[1]).length());

		// properties of the opened track
		h.click(StringTable.menuTitle);
		h.click("WP");
		h.click(StringTable.menuWpList);
		assertTrue(h.shows(StringTable.activeTrackProperties));
		assertTrue(h.shows(new File(dir, "2024-06-01_gipfel.trk").getPath()));

		// another tracks folder in the settings: the tracks move there
		Settings.getInstance().set("use ape dir", "1");
		assertTrue(h.shows(StringTable.tracksMoved));
		assertEquals(0, dir.list().length);
		assertEquals(2, new File(GpsRecorder.getTracksDir()).list().length);
	}
}
