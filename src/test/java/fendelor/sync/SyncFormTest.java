/*
 * Tests overlay sync against a LocalServer whose folder holds the user anna and a remote overlay
 * folder containing see.kml. The first test goes through the overlay list's Sync and its login
 * form. It checks that files move both ways, that the login is stored and that the fetched file
 * appears in the list. The second runs SyncWorker directly on the test thread. A wrong password
 * gives HTTP 401 and fetches nothing, mode 0 is rejected, and files of the same size are left
 * alone on both sides.
 */
package fendelor.sync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;

import shared.onyx.data.FileUtils;
import shared.onyx.data.ServerUrls;
import shared.onyx.lang.StringTable;

import fendelor.apps.common.AppContext;
import fendelor.apps.navBrowser.AppHarness;
import fendelor.apps.navBrowser.AppTestRunner;
import fendelor.content.Http;
import fendelor.rating.Settings;
import stub.server.LocalServer;

/** Job 26, sync: the overlay list's sync asks for the login, then exchanges the overlay files with the web service. */
@RunWith(AppTestRunner.class)
public class SyncFormTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private LocalServer server;

	@After
	public void quit() {
		AppHarness.stop();
		server.stop();
	}

	/**
	 * Set by start() and used by both tests: the server's overlay folder for anna and the app's
	 * overlay folder.
	 */
	private File remote, local;

	/**
	 * Builds the server folder before the server starts, so the account and the remote file are
	 * there from the first request. The app is pointed at the server only after it starts, and the
	 * local overlay folder is created because the test writes into it.
	 */
	private AppHarness start() throws Exception {
		File root = tmp.getRoot();
		new File(root, "accounts").mkdirs();
		Files.write(new File(root, "accounts/anna").toPath(), "geheim".getBytes("UTF-8"));
		remote = new File(root, "sync/anna/overlays");
		remote.mkdirs();
		Files.write(new File(remote, "see.kml").toPath(), "<kml/>".getBytes("UTF-8"));
		server = new LocalServer(root);
		server.start();
		AppHarness h = AppHarness.start();
		Settings.getInstance().set("serverUrl", server.getBaseUrl());
		local = FileUtils.toFile(AppContext.getInstance().getDirectory("overlays"));
		local.mkdirs();
		return h;
	}

	@Test
	public void loginAndSyncOverlays() throws Exception {
		AppHarness h = start();
		// A file that exists only locally, so the sync must upload it.
		Files.write(new File(local, "weg.gpx").toPath(), "<gpx/>".getBytes("UTF-8"));

		h.click(StringTable.menuTitle);
		h.click("TRACK");
		h.click(StringTable.overlayMenu);
		h.click("Sync");
		h.type("Benutzername", "anna");
		h.type("Passwort", "geheim");
		h.click(StringTable.ok);
		// The message lists all texts shown if the success text is missing.
		assertTrue(h.texts().toString(), h.shows("Erfolgreich abgeschlossen."));
		assertArrayEquals("<kml/>".getBytes("UTF-8"), Files.readAllBytes(new File(local, "see.kml").toPath()));
		// The sync went both ways: the remote file was fetched and the local one was uploaded
		// under anna's folder.
		assertArrayEquals("<gpx/>".getBytes("UTF-8"), Files.readAllBytes(new File(remote, "weg.gpx").toPath()));
		// A successful login is stored and can be loaded later.
		assertEquals("anna", LoginData.loadStored().getUser());
		// back on the overlay list, the fetched file is offered
		h.back();
		assertTrue(h.shows("see.kml"));
	}

	@Test
	public void refusedAndUnchanged() throws Exception {
		start();
		Files.write(new File(remote, "same.kml").toPath(), "AAAA".getBytes("UTF-8"));
		Files.write(new File(local, "same.kml").toPath(), "BBBB".getBytes("UTF-8"));
		// The service URL the workers use comes from ServerUrls.
		String url = ServerUrls.getInstance().buildUrl(ServerUrls.serviceRoot);
		SyncWorker worker = new SyncWorker(url, "app", "anna", "falsch", SyncWorker.OVERLAYS);
		worker.run();
		assertEquals(1, worker.getErrorCount());
		// The error must be an Http.StatusException; its status is 401 for the wrong password.
		assertEquals(401, ((Http.StatusException) worker.error).status);
		// After the refusal nothing was downloaded.
		assertFalse(new File(local, "see.kml").exists());
		// Mode 0 selects nothing to sync and is rejected with IllegalArgumentException.
		worker = new SyncWorker(url, "app", "anna", "geheim", 0);
		worker.run();
		assertTrue(worker.error instanceof IllegalArgumentException);
		// files of the same size count as the same: neither side is overwritten
		worker = new SyncWorker(url, "app", "anna", "geheim", SyncWorker.OVERLAYS);
		worker.run();
		assertNull(worker.error);
		// With the right password see.kml is now fetched.
		assertTrue(new File(local, "see.kml").exists());
		assertArrayEquals("BBBB".getBytes("UTF-8"), Files.readAllBytes(new File(local, "same.kml").toPath()));
		// "AAAA" and "BBBB" are both 4 bytes, so each side keeps its own content.
		assertArrayEquals("AAAA".getBytes("UTF-8"), Files.readAllBytes(new File(remote, "same.kml").toPath()));
	}
}
