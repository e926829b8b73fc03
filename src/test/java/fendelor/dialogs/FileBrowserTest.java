/*
 * Tests the file browser two ways: through the import entry of the menu, and as a FileBrowser
 * created directly with sound file extensions. Files are written into the app directories that
 * AppContext names. The screen is driven by clicks and long clicks, and the results are checked on
 * disk and in Settings. The order helper reads the sequence in which names appear among the shown
 * texts.
 */
package fendelor.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.ui.Command;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import shared.onyx.lang.StringTable;

import fendelor.apps.common.AppContext;
import fendelor.apps.navBrowser.AppHarness;
import fendelor.apps.navBrowser.AppTestRunner;
import fendelor.rating.Settings;

@RunWith(AppTestRunner.class)
public class FileBrowserTest {

	@After
	public void quit() {
		AppHarness.stop();
	}

	private static File dir(String name) {
		File d = new File(AppContext.getInstance().getDirectory(name).replace("file://", ""));
		d.mkdirs();
		return d;
	}

	/**
	 * Replaces any existing content with the UTF-8 bytes of the text.
	 */
	private static void write(File f, String text) throws Exception {
		FileOutputStream out = new FileOutputStream(f);
		out.write(text.getBytes("UTF-8"));
		out.close();
	}

	/** The order of the names in the shown texts. */
	private static List<String> order(AppHarness h, String... names) {
		// The outer loop runs over the shown texts, so the result follows screen order. For
		// example, shown texts "sub", "b.gpx", "a.trk" give that list. A name shown twice appears
		// twice, and a name not shown does not appear.
		List<String> shown = new ArrayList<String>();
		for (String t : h.texts())
			for (String n : names)
				if (t.equals(n))
					shown.add(n);
		return shown;
	}

	/** Menü -> SPEICHERN -> Importieren: the tracks folder, filtered, sorted both ways, a sub-folder and back up. */
	@Test
	public void importBrowsesSortsAndEntersFolders() throws Exception {
		AppHarness h = AppHarness.start();
		File tracks = dir("tracks");
		write(new File(tracks, "a.trk"), "x");
		write(new File(tracks, "b.gpx"), "x");
		// Neither a trk nor a gpx file, so the import list must leave it out.
		write(new File(tracks, "c.txt"), "x");
		new File(tracks, "sub").mkdir();
		write(new File(tracks, "sub/d.gpx"), "x");
		h.click(StringTable.menuTitle);
		h.click("SPEICHERN");
		h.click(StringTable.menuImport);
		assertTrue(h.shows(StringTable.importTitle));
		assertTrue(h.shows("a.trk"));
		assertFalse("filtered", h.texts().contains("c.txt"));
		// The default order puts the folder first, then b.gpx before a.trk.
		assertEquals(java.util.Arrays.asList("sub", "b.gpx", "a.trk"), order(h, "a.trk", "b.gpx", "sub"));
		// The sort command switches its label to the other direction. The files then run a.trk,
		// b.gpx, with the folder still first.
		h.click(shared.onyx.langjava.StringTable.sortAscending);
		assertTrue(h.shows(shared.onyx.langjava.StringTable.sortDescending));
		assertEquals(java.util.Arrays.asList("sub", "a.trk", "b.gpx"), order(h, "a.trk", "b.gpx", "sub"));
		assertEquals(shared.onyx.files.SortOrders.DEFAULT.getKey(), Settings.getInstance().get("FileDialog.OrderBy"));

		h.click("sub");
		assertTrue(h.shows("d.gpx"));
		assertFalse(h.texts().contains("a.trk"));
		// ".." leads back to the parent folder, where the earlier files show again.
		h.click("..");
		assertTrue(h.shows("a.trk"));
		h.click(StringTable.cancel);
		// Cancel leaves the browser and returns to the menu screen titled SPEICHERN.
		assertEquals("SPEICHERN", ((javax.microedition.ui.ScreenBase) AppHarness.screen()).getTitle());
	}

	/** The file operations of a browser with every feature (as the sound settings open it): new folder, rename, copy, move, paste, delete, choose, add a root. */
	@Test
	public void fileOperations() throws Exception {
		AppHarness h = AppHarness.start();
		File sounds = dir("sounds");
		write(new File(sounds, "a.mp3"), "A");
		write(new File(sounds, "C.mp3"), "C");
		new File(sounds, "alt").mkdir();
		new File(sounds, "leer").mkdir();
		final List<String> chosen = new ArrayList<String>();
		// Accepts mp3 and wav files; each selection the browser reports is collected in chosen.
		FileBrowser browser = new FileBrowser(StringTable.selectSoundFile, AppContext.getInstance().getDirectory("sounds"), 31,
				new String[] { "mp3", "wav" }) {
			public void onFileSelected(String path) {
				chosen.add(path);
			}

			public void onCustomCommand(Command cmd, String path) {
			}

			public void onDismiss() {
			}
		};
		// An extra row above the files; picking it reports its label instead of a path, as the
		// check after "Keine" shows.
		browser.setExtraEntries(new String[] { "Keine" });
		browser.open();
		assertTrue(h.shows("a.mp3"));

		// The list's further commands are behind the menu title.
		h.click(StringTable.menuTitle); // the further list commands
		h.click(StringTable.newFolder);
		h.type(StringTable.newFolderPrompt, "neu");
		h.click(StringTable.ok);
		assertTrue(h.shows("neu"));
		assertTrue(new File(sounds, "neu").isDirectory());

		// rename edits the base name; the extension stays
		h.longClick("a.mp3");
		h.click(StringTable.rename);
		assertTrue(h.texts().contains("a"));
		h.type(StringTable.renamePrompt, "b");
		h.click(StringTable.ok);
		assertTrue(h.shows("b.mp3"));
		assertTrue(new File(sounds, "b.mp3").exists());

		// copy, paste into a folder; pasting again asks before overwriting
		h.longClick("b.mp3");
		h.click(StringTable.copy);
		h.longClick("neu");
		h.click(StringTable.paste);
		h.settle();
		assertTrue(new File(sounds, "neu/b.mp3").exists());
		assertTrue(new File(sounds, "b.mp3").exists());
		// neu/b.mp3 already exists from the first paste, so the second paste asks before
		// overwriting.
		h.longClick("neu");
		h.click(StringTable.paste);
		assertTrue(h.shows(StringTable.confirmTitle));
		h.click(StringTable.ok);

		// move: the source goes
		h.longClick("b.mp3");
		h.click(StringTable.move);
		h.longClick("alt");
		h.click(StringTable.paste);
		h.settle();
		assertTrue(new File(sounds, "alt/b.mp3").exists());
		assertFalse(new File(sounds, "b.mp3").exists());
		// a file moved into its own folder stays: no copy onto itself
		h.longClick("C.mp3");
		h.click(StringTable.move);
		h.longClick("C.mp3");
		h.click(StringTable.paste);
		assertFalse(h.texts().contains(StringTable.confirmTitle));
		assertEquals("C", new String(java.nio.file.Files.readAllBytes(new File(sounds, "C.mp3").toPath()), "UTF-8"));

		// delete after confirmation
		h.longClick("neu");
		h.click(StringTable.delete);
		// Cancelling the confirmation leaves the folder in place.
		h.click(StringTable.cancel);
		assertTrue(new File(sounds, "neu").exists());
		h.longClick("neu");
		h.click(StringTable.delete);
		h.click(StringTable.ok);
		h.settle();
		// neu still holds b.mp3, so the delete fails and the error text shows; "Ok" closes it.
		assertTrue(h.texts().toString().contains(StringTable.deleteFailed));
		h.click("Ok");
		assertTrue("a folder with content stays", new File(sounds, "neu/b.mp3").exists());
		// The empty folder leer is deleted once confirmed.
		h.longClick("leer");
		h.click(StringTable.delete);
		h.click(StringTable.ok);
		h.settle();
		assertFalse(new File(sounds, "leer").exists());

		h.click("Keine");
		assertEquals(java.util.Arrays.asList("Keine"), chosen);

		// up to the storage roots, where a root can be added (it must be writable)
		for (int i = 0; i < 12 && h.texts().contains(".."); i++)
			h.click("..");
		h.click(StringTable.menuTitle);
		h.click("Root hinzuf\u00fcgen");
		h.type("Pfad", "file://" + sounds.getAbsolutePath());
		h.click(StringTable.ok);
		// The stored value is the entered URL followed by "@".
		assertEquals("file://" + sounds.getAbsolutePath() + "@", Settings.getInstance().get("AdditionalRoots"));
		// The root is listed by its path without the leading slash and with a trailing slash; for
		// example, "/tmp/sounds" shows as "tmp/sounds/".
		assertTrue("listed with the roots", h.shows(sounds.getAbsolutePath().substring(1) + "/"));
	}
}
