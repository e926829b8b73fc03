/*
 * Both tests serve a temporary folder through a LocalServer and point the app's serverUrl setting
 * at it, so each file under downloads/onlinemaps becomes one listed map. The first test drives the
 * UI through AppHarness from the tools menu: it lists the maps with their sizes, downloads one,
 * removes it and downloads it again. The second test calls WebDownloadSource and DownloadItem
 * directly to check a cancelled download and a file that vanished after listing. Each test keeps
 * its server in a field so that quit can stop it together with the harness.
 */
package fendelor.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import shared.onyx.data.FileUtils;
import shared.onyx.data.ServerUrls;
import shared.onyx.net.ProgressListener;
import shared.onyx.net.ProgressStatus;
import shared.onyx.lang.StringTable;

import fendelor.apps.common.AppContext;
import fendelor.apps.navBrowser.AppHarness;
import fendelor.apps.navBrowser.AppTestRunner;
import fendelor.content.Http;
import fendelor.rating.Settings;
import stub.server.LocalServer;

/** Job 30: online maps listed with their sizes, downloaded with progress, removed again. */
@RunWith(AppTestRunner.class)
public class DownloadListTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Assigned inside each test rather than at construction, because the served root exists only
	 * once the TemporaryFolder rule has run.
	 */
	private LocalServer server;

	@After
	public void quit() {
		// The app is stopped before the server it may still be talking to.
		AppHarness.stop();
		server.stop();
	}

	@Test
	public void downloadAndRemove() throws Exception {
		File maps = new File(tmp.getRoot(), "downloads/onlinemaps");
		maps.mkdirs();
		// 1,234,567 bytes is shown as 1.23MB: 1.234567 cut to two decimals.
		Files.write(new File(maps, "Alpen.xml").toPath(), new byte[1234567]);
		byte[] harz = new byte[1000000];
		// Only the last byte is non-zero, so the check after the download tells the served content
		// apart from an empty or zero-filled file.
		harz[999999] = 7;
		Files.write(new File(maps, "Harz.xml").toPath(), harz);
		server = new LocalServer(tmp.getRoot());
		server.start();
		AppHarness h = AppHarness.start();
		// The server's port is only known after start, so the URL setting is written once the app
		// is running.
		Settings.getInstance().set("serverUrl", server.getBaseUrl());

		h.click(StringTable.menuTitle);
		h.click("SPEICHERN");
		h.click(StringTable.onlineMapsTitle);
		// sizes are cut to two decimals; exactly 1,000,000 bytes still count in KB
		assertTrue(h.texts().toString(), h.shows("Alpen (1.23MB)"));
		h.click("Alpen (1.23MB)");
		// 1,000,000 bytes is not above the MB threshold, so it is shown as 1000000 / 1000 =
		// 1000.0KB.
		h.click("Harz (1000.0KB)");
		h.click(StringTable.download);
		File installed = new File(FileUtils.toFile(AppContext.getInstance().getDirectory("app")), "onlinemaps/Harz.xml");
		final NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// waitFor polls the condition until some posted notification carries the downloadComplete
		// text, which happens only when the background download has finished.
		assertTrue(h.waitFor(new AppHarness.Condition() {
			public boolean met() {
				for (Notification n : shadowOf(nm).getAllNotifications())
					if (StringTable.downloadComplete.equals(String.valueOf(shadowOf(n).getContentText())))
						return true;
				return false;
			}
		}));
		assertTrue(Files.readAllBytes(installed.toPath())[999999] == 7);
		// No temporary .part file may be left next to the finished map.
		assertFalse(new File(installed.getPath() + ".part").exists());
		// both progress forms and the list closed: back on the tools page
		h.settle();
		// settle lets the pending screen changes run before the current screen is checked.
		assertFalse(AppHarness.screen() instanceof DownloadProgressForm || AppHarness.screen() instanceof DownloadListForm);

		// an installed map offers its removal
		h.click(StringTable.onlineMapsTitle);
		// Alpen was selected together with Harz before the download, so it is installed as well
		// and is now offered for removal.
		assertTrue(h.shows("Alpen.xml entfernen"));
		h.click("Harz.xml entfernen");
		assertFalse(installed.exists());
		assertTrue(h.shows("Harz (1000.0KB)"));
		assertEquals(false, h.texts().contains("Harz.xml entfernen"));
		// a map is downloaded while another one is installed
		h.click("Harz (1000.0KB)");
		h.click(StringTable.download);
		// A lambda is accepted because Condition has a single method, met.
		assertTrue(h.waitFor(() -> installed.exists()));
	}

	@Test
	public void cancelledOrMissingLeavesNothing() throws Exception {
		File maps = new File(tmp.getRoot(), "downloads/onlinemaps");
		maps.mkdirs();
		Files.write(new File(maps, "Alpen.xml").toPath(), new byte[1234567]);
		// A 10-byte Harz keeps this test fast. It is deleted further down to simulate a server
		// that has lost the file.
		Files.write(new File(maps, "Harz.xml").toPath(), new byte[10]);
		server = new LocalServer(tmp.getRoot());
		server.start();
		AppHarness.start();
		Settings.getInstance().set("serverUrl", server.getBaseUrl());
		// This uses the same server URL that the UI uses, so the items match the two files written
		// above, with Alpen first.
		DownloadItem[] items = new WebDownloadSource("Karten", ServerUrls.getInstance().buildUrl(ServerUrls.onlineMaps), "onlinemaps")
				.getDownloadableItems();
		assertEquals(2, items.length);
		final DownloadItem alpen = items[0];
		File target = new File(FileUtils.toFile(AppContext.getInstance().getDirectory("app")), alpen.getId());
		try {
			alpen.download(new ProgressListener() {
				public boolean onProgress(int percent, ProgressStatus status) {
					// Cancelling from inside the first progress callback must end the download
					// with an InterruptedException. If download returns normally, the next line
					// fails the test.
					alpen.cancel();
					return false;
				}
			});
			throw new AssertionError("not cancelled");
		} catch (InterruptedException expected) {
		}
		// A cancelled download leaves neither the final file nor its partial .part file behind.
		assertFalse(target.exists() || new File(target.getPath() + ".part").exists());
		assertFalse(alpen.isInstalled());
		// gone from the server since it was listed
		new File(maps, "Harz.xml").delete();
		try {
			// A null listener is passed: the download has to run without progress reporting.
			items[1].download(null);
			throw new AssertionError("downloaded a missing file");
		} catch (Http.StatusException expected) {
			// The HTTP status travels in the exception's status field.
			assertEquals(404, expected.status);
		}
		assertFalse(items[1].isInstalled());
	}
}
