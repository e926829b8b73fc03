package shared.onyx.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileUtilsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void closeArchives() {
		FileUtils.clearCache();
	}

	private static File write(File f, String text) throws IOException {
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes("UTF-8"));
		return f;
	}

	private static String read(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}

	@Test
	public void copyRenameMoveAndDeleteTakeFileUrlsAndPlainPaths() throws IOException {
		File root = tmp.getRoot();
		File a = write(new File(root, "a.txt"), "eins");
		String url = "file://" + a.getPath();

		FileUtils.copy(url, new File(root, "b.txt").getPath());
		assertEquals("eins", read(new File(root, "b.txt")));
		// a new name without '/' stays in the file's folder
		FileUtils.rename("file://" + new File(root, "b.txt").getPath(), "c.txt");
		assertEquals("eins", read(new File(root, "c.txt")));
		assertFalse(new File(root, "b.txt").exists());

		// moving a folder: only files with the given extensions (any case), subfolders too, targets replaced
		File src = new File(root, "tracks"), dst = new File(root, "neu");
		write(new File(src, "x.trk"), "neu");
		write(new File(src, "y.gpx"), "gpx");
		write(new File(src, "sub/z.TRK"), "z");
		write(new File(dst, "x.trk"), "alt");
		FileUtils.move("file://" + src.getPath(), dst.getPath(), null, new String[] { ".trk" });
		assertEquals("neu", read(new File(dst, "x.trk")));
		assertEquals("z", read(new File(dst, "sub/z.TRK")));
		assertFalse(new File(src, "x.trk").exists());
		assertTrue(new File(src, "y.gpx").exists());
		assertFalse(new File(dst, "y.gpx").exists());

		FileUtils.delete(url);
		assertFalse(a.exists());
		FileUtils.delete(url); // already gone: nothing to do
		try {
			FileUtils.delete(src.getPath()); // a folder with content stays
			fail();
		} catch (FileUtils.StorageException expected) {
		}
		FileUtils.deleteTree("file://" + src.getPath(), null);
		assertFalse(src.exists());
		try {
			FileUtils.copy(new File(root, "fehlt.txt").getPath(), new File(root, "d.txt").getPath());
			fail();
		} catch (FileUtils.StorageException expected) {
		}
	}

	@Test
	public void readsEntriesOfPkArchivesAndTheLastLinesOfAFile() throws IOException {
		File pk = new File(tmp.getRoot(), "maps/karte.pk");
		pk.getParentFile().mkdirs();
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(pk));
		zip.putNextEntry(new ZipEntry("dir/properties15.mf"));
		zip.write("name=Karte".getBytes("UTF-8"));
		zip.close();

		String entry = "file://" + pk.getPath() + "/dir/properties15.mf";
		assertTrue(FileUtils.exists(entry));
		InputStream in = FileUtils.openInput(entry);
		assertEquals("name=Karte", new String(in.readAllBytes(), "UTF-8"));
		in.close();
		assertFalse(FileUtils.exists(pk.getPath() + "/dir/fehlt.mf"));

		File log = write(new File(tmp.getRoot(), "log.txt"), "a\nb\nc\n");
		assertArrayEquals(new Object[] { "b", "c" }, FileUtils.readLastLines(log.getPath(), 2).toArray());
		write(log, "a\r\nb\r\nc");
		assertArrayEquals(new Object[] { "b", "c" }, FileUtils.readLastLines(log.getPath(), 2).toArray());
		assertArrayEquals(new Object[] { "a", "b", "c" }, FileUtils.readLastLines(log.getPath(), 10).toArray());

		assertEquals("file:///sdcard/navbr/", FileUtils.getParent("file:///sdcard/navbr/tracks/"));
		assertEquals("tracks", FileUtils.getFileName("file:///sdcard/navbr/tracks/"));
		assertEquals(".trk", FileUtils.getExtension("/a.b/runde.trk"));
		assertEquals("", FileUtils.getExtension("/a.b/runde"));
	}
}
