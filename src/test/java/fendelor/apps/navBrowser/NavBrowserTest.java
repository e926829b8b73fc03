/*
 * Tests the app's life cycle end to end through AppHarness. One test restores an opened track on
 * the next start and refuses a navigation track at restore. Another sets up the data folder again
 * after a failure. A third quits on a double back press. Each test starts real activities, writes
 * files into the app's data folder and checks the files and screens that result.
 */
package fendelor.apps.navBrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import fendelor.apps.common.StartMode;
import fendelor.dialogs.App;
import fendelor.rating.Settings;
import shared.onyx.lang.StringTable;
import shared.onyx.track.Track;
import shared.onyx.track.TrackContext;

@RunWith(AppTestRunner.class)
public class NavBrowserTest {

	@After
	public void quit() {
		// Runs after every test, also when an assertion failed, so no running app is left over for
		// the next test.
		AppHarness.stop();
	}

	@Test
	public void startsToTheMapAndRestoresTheSessionOnTheNextStart() throws Exception {
		AppHarness first = AppHarness.start();
		assertTrue(AppHarness.screen() == App.getInstance().mainScreen);
		// The data folder the app uses; the first start must already have created its tracks
		// sub-folder.
		String data = first.app.getDataPath("app");
		assertTrue(new File(data, "tracks").isDirectory());

		File file = new File(data, "tracks/runde.trk");
		FileWriter w = new FileWriter(file);
		// A minimal track file, with a "[track]" header, a "#name" line and two
		// semicolon-separated point rows.
		w.write("[track]\n#name=Runde\n47.5;13.1;500;1700000000\n47.51;13.11;510;1700000060\n");
		w.close();
		first.app.openTrack(Track.load(TrackContext.getInstance().create(false, false), file.getPath()), false, StartMode.DEFAULT);
		// Lets the work queued by openTrack finish before the activity is torn down.
		first.settle();
		// Pauses, stops and destroys the activity as Android would when it closes it. After this,
		// app.state must exist, and the next start reads it back.
		first.controller.pause().stop().destroy();
		assertTrue(new File(data, "app.state").isFile());

		// A fresh start in the same data folder must reopen the track from the state file by its
		// path.
		AppHarness second = AppHarness.start();
		Track restored = second.app.getOpenedTrack();
		assertNotNull(restored);
		assertEquals(file.getPath(), restored.getFileName());

		// a navigation track whose navigation data has expired is refused at opening and at the restore alike
		File nav = new File(data, "tracks/route.pk");
		w = new FileWriter(nav);
		w.write("[track]\n#navigation=r1|1000|\n47.5;13.1;500;1700000000\n");
		w.close();
		// This track is opened like the first one, so the session saved at destroy points to it.
		second.app.openTrack(Track.load(TrackContext.getInstance().create(false, false), nav.getPath()), false, StartMode.DEFAULT);
		second.settle();
		second.controller.pause().stop().destroy();
		// A third start would restore the navigation track, but it is refused, so no track is
		// open.
		assertNull(AppHarness.start().app.getOpenedTrack());
	}

	@Test
	public void aDataFolderThatCannotBeSetUpOffersRetry() throws Exception {
		// A data folder under the app's files directory; storing its path under the "app" key
		// makes the next start use it.
		File data = new File(org.robolectric.RuntimeEnvironment.getApplication().getFilesDir(), "store/navbr");
		data.mkdirs();
		// A plain file named "maps" stands where the app wants to create a folder, so setting up
		// the data folder fails.
		File blocker = new File(data, "maps");
		blocker.createNewFile();
		Settings.getInstance().set("app", data.getPath());

		AppHarness h = AppHarness.start();
		// The message carries all shown texts, so a failure shows what is on screen.
		assertTrue(h.texts().toString(), h.shows(StringTable.dataFolderCreateFailed));
		// The blocker is removed before Retry, so the second attempt can create the maps folder.
		blocker.delete();
		h.click(StringTable.retry);
		// waitFor polls the condition while the app redoes its setup; the null check covers the
		// time with no current screen.
		assertTrue(h.waitFor(new AppHarness.Condition() {
			public boolean met() {
				return AppHarness.screen() != null && AppHarness.screen() == App.getInstance().mainScreen;
			}
		}));
		assertTrue(new File(data, "maps").isDirectory());
	}

	@Test
	public void twoBackPressesWithinTwoSecondsQuit() {
		AppHarness h = AppHarness.start();
		// A single back press only arms quitting; the second, within two seconds, finishes the
		// activity.
		h.back();
		assertFalse(h.app.isFinishing());
		h.back();
		assertTrue(h.app.isFinishing());

		// launched again before the quitting one is destroyed (of() destroys it after the new
		// start): the new one comes up to its map and its menu opens
		AppHarness again = AppHarness.of(org.robolectric.Robolectric.buildActivity(NavBrowser.class).setup());
		assertTrue(h.app.isDestroyed());
		assertTrue(again.waitFor(again.onMainScreen()));
		again.click(StringTable.menuTitle);
		// "SUCHE" is an entry of the main menu, so seeing it proves the menu opened.
		assertTrue(again.shows("SUCHE"));
		assertFalse(again.app.isFinishing());
	}
}
