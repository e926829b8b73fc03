/*
 * Starts the app, places one file in the app folder and one in the tracks folder, and opens the
 * FTP server page from the tools menu. It then reads the account from the address shown on that
 * page and uses an Apache Commons Net FTPClient on port 1521 to check login, listing, download,
 * staying inside the root, and upload. Finally, going back must stop the server, so a new
 * connection is refused.
 */
package fendelor.ftp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import shared.onyx.data.FileUtils;
import shared.onyx.lang.StringTable;

import fendelor.apps.common.AppContext;
import fendelor.apps.navBrowser.AppHarness;
import fendelor.apps.navBrowser.AppTestRunner;

/** Job 27: the FTP server for the app's folders, started from the tools menu, used by a real FTP client. */
@RunWith(AppTestRunner.class)
public class FtpFeatureTest {
	/**
	 * Kept as a field so that quit can disconnect it even when an assertion fails halfway.
	 */
	private final FTPClient ftp = new FTPClient();

	@After
	public void quit() throws Exception {
		if (ftp.isConnected())
			ftp.disconnect();
		AppHarness.stop();
	}

	/**
	 * Reduces a listing to plain names for contains and frequency checks.
	 */
	private static List<String> names(FTPFile[] files) {
		List<String> out = new ArrayList<String>();
		for (FTPFile f : files)
			out.add(f.getName());
		return out;
	}

	@Test
	public void serveAppFolders() throws Exception {
		AppHarness h = AppHarness.start();
		File app = FileUtils.toFile(AppContext.getInstance().getDirectory("app"));
		Files.write(new File(app, "hallo.txt").toPath(), "Hallo FTP".getBytes("UTF-8"));
		File tracks = FileUtils.toFile(AppContext.getInstance().getDirectory("tracks"));
		tracks.mkdirs();
		Files.write(new File(tracks, "runde.trk").toPath(), "1".getBytes("UTF-8"));

		h.click(StringTable.menuTitle);
		h.click("SPEICHERN");
		h.click(StringTable.ftpServerTitle);
		// The address with the port appears only once the server is up, so the test polls for it
		// instead of reading it at once.
		assertTrue(h.waitFor(new AppHarness.Condition() {
			public boolean met() {
				return h.texts().toString().contains(":1521");
			}
		}));

		// no anonymous login: the account and its password are shown in the address
		String url = h.texts().toString().replaceAll(".*ftp://([^,\\]]*:1521).*", "$1");
		ftp.connect("127.0.0.1", 1521);
		// Anonymous login must be refused. The real login uses a fresh connection.
		assertFalse(ftp.login("anonymous", "test@example.org"));
		ftp.disconnect();
		ftp.connect("127.0.0.1", 1521);
		// url holds "user:password@host:1521". The user is the text before the first ':' and the
		// password lies between that ':' and '@'. For example, "u:pw@h:1521" gives user "u" and
		// password "pw".
		assertTrue(url, ftp.login(url.substring(0, url.indexOf(':')), url.substring(url.indexOf(':') + 1, url.indexOf('@'))));
		// Passive mode has the client open the data connections itself. Binary type returns the
		// bytes unchanged.
		ftp.enterLocalPassiveMode();
		ftp.setFileType(FTP.BINARY_FILE_TYPE);
		List<String> root = names(ftp.listFiles());
		// tracks must appear exactly once in the root listing, as a single entry.
		assertTrue(root.toString(), root.contains("hallo.txt") && java.util.Collections.frequency(root, "tracks") == 1);
		ByteArrayOutputStream got = new ByteArrayOutputStream();
		assertTrue(ftp.retrieveFile("hallo.txt", got));
		assertEquals("Hallo FTP", got.toString("UTF-8"));
		// the track folder is mounted below the root; ".." does not lead out of the root
		assertTrue(names(ftp.listFiles("/tracks")).contains("runde.trk"));
		assertTrue(ftp.changeWorkingDirectory("/tracks"));
		// Two levels up from /tracks would pass above the root. The server keeps the client at
		// "/".
		assertTrue(ftp.changeWorkingDirectory("../.."));
		assertEquals("/", ftp.printWorkingDirectory());
		// A path that climbs out of the root must not be readable.
		assertFalse(ftp.retrieveFile("../../etc/hostname", new ByteArrayOutputStream()));
		// the folders are writable
		assertTrue(ftp.storeFile("/tracks/neu.trk", new ByteArrayInputStream(new byte[] { 1, 2, 3 })));
		// The upload lands in the real tracks folder on disk.
		assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(new File(tracks, "neu.trk").toPath()));
		ftp.logout();
		ftp.disconnect();

		// back stops the server (without a network the user was told so, and leaves through that message)
		if (h.texts().contains(StringTable.noNetworkTitle))
			h.click(StringTable.info);
		else
			h.back();
		// Leaving the page returns to the main screen. The server is expected to have stopped at
		// that point.
		assertTrue(h.waitFor(h.onMainScreen()));
		try {
			// Nothing listens on the port any more, so connect has to throw ConnectException.
			ftp.connect("127.0.0.1", 1521);
			throw new AssertionError("server still running");
		} catch (java.net.ConnectException expected) {
		}
	}
}
