package shared.onyx.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;

import fendelor.apps.navBrowser.AppHarness;
import fendelor.rating.Settings;
import stub.server.LocalServer;

@RunWith(fendelor.apps.navBrowser.AppTestRunner.class)
public class MapDataStoreTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private LocalServer server;

	@After
	public void quit() {
		AppHarness.stop();
		if (server != null)
			server.stop();
	}

	@Test
	public void aFileTheServerLacksIsMarkedAndNotAskedForAgain() throws Exception {
		server = new LocalServer(folder.getRoot());
		server.start();
		AppHarness h = AppHarness.start();
		Settings.getInstance().set("serverUrl", server.getBaseUrl());
		MapDataStore store = MapDataStore.getInstance();
		String res = h.app.getDataPath("maps") + "karte/p1/tiles/0/0.png", url = server.getBaseUrl() + "/tiles/0/0.png";

		LoadStatus status = new LoadStatus();
		assertNull(store.loadResource(res, url, -1, status));
		assertEquals(404, status.code);
		assertTrue(store.hasMarkerFile(res));

		// the server has it now, but the marker keeps the app from asking
		byte[] data = "kachel".getBytes("UTF-8");
		File onServer = new File(folder.getRoot(), "tiles/0/0.png");
		onServer.getParentFile().mkdirs();
		Files.write(onServer.toPath(), data);
		status = new LoadStatus();
		assertNull(store.loadResource(res, url, -1, status));
		assertEquals(404, status.code);

		// without the marker it is fetched and stored; once stored it is not fetched again
		new File(res + ".txt").delete();
		assertArrayEquals(data, store.loadResource(res, url, -1, null));
		assertArrayEquals(data, Files.readAllBytes(new File(res).toPath()));
		assertNull(store.loadResource(res, url, -1, null));

		// a name below the data folder's "net" maps onto the server's net root
		assertEquals(ServerUrls.getNetRoot() + "/tiles/14/1/2.png", store.getMapFilePath(h.app.getDataPath("app") + "/net/tiles/14/1/2.png"));
		assertFalse(store.shouldBypassCache("/x/maps/a.png", null));
	}

	@Test
	public void anOutdatedCopyOfTheMapPropertiesGivesWayToTheBundledOne() throws Exception {
		AppHarness.start();
		MapDataStore store = MapDataStore.getInstance();
		File local = new File(store.getPropertiesPath(false));
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(local));
		zip.putNextEntry(new ZipEntry("properties15.mf"));
		zip.write("version=0\npoi_categories=9=Alt\n".getBytes("UTF-8"));
		zip.close();
		MapDataStore.reset();
		store = MapDataStore.getInstance();
		assertEquals("9=Alt", store.loadProperties(false).getString("poi_categories"));

		store.refreshIfOutdated();
		assertEquals(1, store.loadProperties(false).getInt("version"));
		assertTrue(store.loadProperties(false).getString("poi_categories").startsWith("1=Gastronomie;"));
	}
}
