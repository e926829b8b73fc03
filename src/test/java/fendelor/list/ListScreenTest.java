/*
 * Checks the saved-links list opened through Menü, SPEICHERN and the options entry. Two link files
 * are written into separate folders under the map directory, and only one of them carries a url
 * line. The test checks the rows, the follow and delete buttons and their widths. It then deletes
 * both rows: each deletion shows a progress text that must disappear, and afterwards the files on
 * disk must match the rows still shown.
 */
package fendelor.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.util.Collections;

import javax.microedition.io.file.FileConnection;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import android.widget.TextView;

import fendelor.apps.navBrowser.AppHarness;
import fendelor.apps.navBrowser.AppTestRunner;
import onyx.model.ModelRegistry;
import shared.onyx.lang.StringTable;

/** The list of saved map links, opened from the main menu: rows with follow and delete. */
@RunWith(AppTestRunner.class)
public class ListScreenTest {

	/**
	 * Runs after each test, even one that failed, so the app the harness started is always
	 * stopped.
	 */
	@After
	public void quit() {
		AppHarness.stop();
	}

	/**
	 * Creates the folder with its parents and writes one file with a fixed name, so each link
	 * needs its own folder; an existing file is overwritten.
	 */
	private static File link(File dir, String text) throws Exception {
		dir.mkdirs();
		File f = new File(dir, "karte.amurl");
		FileWriter w = new FileWriter(f);
		w.write(text);
		w.close();
		return f;
	}

	@Test
	public void theListShowsTheSavedLinksAndDeletesThem() throws Exception {
		final AppHarness h = AppHarness.start();
		// The map directory comes from the host and is turned into a plain path so java.io.File
		// can use it.
		File maps = new File(FileConnection.toPath(ModelRegistry.getHost().getMapDir()));
		// Only this link has a url line, so the count of ">>" buttons below is 1, while the count
		// of "X" buttons is 2.
		File alps = link(new File(maps, "alpen"), "url=http://127.0.0.1:9/alpen\ntitle=Alpenkarte\n");
		File lake = link(new File(maps, "see"), "title=Seekarte\n");

		h.click(StringTable.menuTitle);
		h.click("SPEICHERN");
		h.click(StringTable.menuOptions);
		assertTrue(h.texts().toString(), h.shows(StringTable.listTitle) && h.shows("Alpenkarte") && h.shows("Seekarte"));
		// only the entry with a link can be followed
		assertEquals(1, Collections.frequency(h.texts(), ">>"));
		assertEquals(2, Collections.frequency(h.texts(), "X"));
		// beside the label the buttons keep their text's width
		for (String text : new String[] { ">>", "X" }) {
			TextView b = (TextView) h.find(text);
			// Each button must be at least as wide as its measured text plus its left and right
			// padding, so the label beside it cannot squeeze it.
			assertTrue(text, b.getWidth() >= b.getPaint().measureText(text) + b.getTotalPaddingLeft() + b.getTotalPaddingRight());
		}

		h.click("X");
		assertTrue(h.shows(StringTable.delete + "..."));
		// waitFor returns whether the condition came true, so a deletion that never finishes fails
		// here.
		assertTrue(h.waitFor(new AppHarness.Condition() {
			public boolean met() {
				return !h.texts().contains(StringTable.delete + "...");
			}
		}));
		// one of the two went (the first row), with its file
		assertTrue(alps.exists() != lake.exists());
		assertEquals(alps.exists(), h.texts().contains("Alpenkarte"));
		assertEquals(lake.exists(), h.texts().contains("Seekarte"));
		// The second X deletes the last row, after which the list shows its empty text and no file
		// remains.
		h.click("X");
		assertTrue(h.shows(StringTable.listEmpty));
		assertFalse(alps.exists() || lake.exists());
	}
}
