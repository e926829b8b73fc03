package app.map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Base64;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;

import fendelor.apps.common.AppContext;
import fendelor.apps.navBrowser.AppHarness;
import fendelor.rating.Settings;
import shared.onyx.lang.StringTable;
import stub.server.LocalServer;

@RunWith(fendelor.apps.navBrowser.AppTestRunner.class)
public class MapDownloadTest {
	/** A 1x1 PNG. */
	static final byte[] PNG = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");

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
	public void tilesComeFromTheServerOnDemandAndPreparedMapsNeedTheFullVersion() throws Exception {
		File root = folder.getRoot();
		for (int x = 0; x < 4; x++)
			for (int y = 0; y < 4; y++) {
				File f = new File(root, "tiles/" + x + "/" + y + ".png");
				f.getParentFile().mkdirs();
				FileOutputStream out = new FileOutputStream(f);
				out.write(PNG);
				out.close();
			}
		server = new LocalServer(root);
		server.start();
		AppHarness h = AppHarness.start();
		Settings.getInstance().set("serverUrl", server.getBaseUrl());

		// loading maps without a map shown: the prepared maps need the full version, the user is told
		File atlas = MapTestData.install(h, "online", "Onlinekarte", "", "tileUrl=/tiles/{x}/{y}.png\n");
		h.click(StringTable.menuTitle);
		h.click("TRACK");
		h.click(StringTable.menuDownload);
		h.waitFor(() -> told(h, StringTable.fullVersionOnly));
		assertTrue(told(h, StringTable.fullVersionOnly));
		assertTrue(new File(h.app.getDataPath("maps")).list().length == 1);

		// an online map: the tiles it shows are fetched from the server and kept on storage
		h.click(StringTable.menuMap);
		h.click(StringTable.menuMap, 1);
		h.click("Onlinekarte");
		h.waitFor(h.onMainScreen());
		MapTestData.draw(h);
		// the centre tile of the 4 x 4 tiles
		final File tile = new File(atlas, "p1/tiles/2/2.png");
		h.waitFor(() -> tile.exists());
		assertArrayEquals(PNG, Files.readAllBytes(tile.toPath()));

		// loading maps with it shown is loading its area: refused alike, no download mode
		((NotificationManager) h.app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		h.click(StringTable.menuTitle);
		h.click("TRACK");
		h.click(StringTable.menuDownload);
		h.waitFor(() -> told(h, StringTable.fullVersionOnly));
		assertTrue(told(h, StringTable.fullVersionOnly));
		assertFalse(((MapController) AppContext.getInstance().getMapController()).getMapView().isDownloadMode());
	}

	/** Whether the app told the user the text (a notification, or a dialog). */
	private static boolean told(AppHarness h, String text) {
		for (Notification n : shadowOf((NotificationManager) h.app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications())
			if (text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT))))
				return true;
		return h.texts().contains(text);
	}
}
