package app.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import fendelor.apps.common.AppContext;
import fendelor.apps.navBrowser.AppHarness;
import fendelor.transport.SmsSender;
import shared.onyx.app.StringUtils;
import shared.onyx.lang.StringTable;

@RunWith(fendelor.apps.navBrowser.AppTestRunner.class)
public class MapListTest {

	@After
	public void quit() {
		AppHarness.stop();
	}

	@Test
	public void installedMapsAskForTheirLicenceAndAreRenamedAndDeleted() throws Exception {
		AppHarness h = AppHarness.start();
		MapTestData.install(h, "profi", "Profikarte", "", "licenseId=12-3456\nkey=k1\n");
		File free = MapTestData.install(h, MapTestData.ATLAS, MapTestData.TITLE, "", "");
		MapTestData.openMapList(h);

		// a map with a licence the free version lacks: the question; yes sends the activation request
		h.click("Profikarte");
		assertTrue(h.texts().toString(), h.shows(StringUtils.format(StringTable.licenseQuery, new String[] { "profi", "12" })));
		int sent = SmsSender.getInstance().getOutbox().size();
		h.click(StringTable.yes);
		h.waitFor(() -> SmsSender.getInstance().getOutbox().size() > sent);
		assertEquals(sent + 1, SmsSender.getInstance().getOutbox().size());
		assertNull(AppContext.getInstance().getMapController().getMapView().getMapDescriptor());

		// rename: the list shows the new name
		h.longClick(MapTestData.TITLE);
		h.click(StringTable.rename);
		h.type(StringTable.newName, "Meine Karte");
		h.click(StringTable.ok);
		MapTestData.openMapList(h);
		assertTrue(h.shows("Meine Karte"));

		// delete: asked first, then gone from storage and list
		h.longClick("Meine Karte");
		h.click(StringTable.delete);
		h.click(StringTable.yes);
		h.waitFor(() -> !free.exists());
		assertFalse(free.exists());
		assertFalse(h.shows("Meine Karte"));
	}

	@Test
	public void theOpenedMapStaysWhileItsCacheVersionCommentAndQualityChange() throws Exception {
		AppHarness h = AppHarness.start();
		File v1 = MapTestData.install(h, MapTestData.ATLAS, MapTestData.TITLE, "version=1\n", "");
		File v2 = MapTestData.install(h, "testatlas2", MapTestData.TITLE, "version=2\n", "");
		// install() names the atlas by its folder: both are versions of one atlas
		MapTestData.write(new File(v2, "atlas.mf"), "name=" + MapTestData.ATLAS + "\ndisplayName=" + MapTestData.TITLE
				+ "\ntypes=px\nparts=p1\nversion=2\n");
		File tile = new File(v2, "p1/tiles/0/0.png");
		MapTestData.write(tile, "kachel");
		File other = MapTestData.install(h, "andere", "Andere Karte", "", "");
		MapTestData.openMapList(h);
		h.click(MapTestData.TITLE);
		h.waitFor(h.onMainScreen());
		MapView view = AppContext.getInstance().getMapController().getMapView();
		// the newest version opens
		assertEquals(v2.getPath() + "/", view.getMapDescriptor().location);

		// the opened map is not deleted, also after another map's delete reloaded the list; its loaded
		// tiles are
		MapTestData.openMapList(h);
		h.longClick("Andere Karte");
		h.click(StringTable.delete);
		h.click(StringTable.yes);
		h.waitFor(() -> !other.exists() && !h.texts().contains("Andere Karte"));
		h.longClick(MapTestData.TITLE);
		h.click(StringTable.delete);
		assertTrue(h.shows(StringTable.currentMapNotDeletable));
		assertTrue(v2.isDirectory());
		h.back();
		h.longClick(MapTestData.TITLE);
		h.click(StringTable.clearCache);
		h.click(StringTable.yes);
		h.waitFor(() -> !tile.exists());
		assertFalse(tile.exists());
		assertTrue(new File(v2, "p1/map.mf").exists());

		// another version is chosen and shown
		h.waitFor(() -> AppHarness.screen() instanceof MapBrowser);
		MapTestData.rowCommand(h, MapTestData.TITLE, StringTable.versions);
		h.click(StringTable.versionLabel + " 1");
		h.click(StringTable.SELECT);
		h.waitFor(() -> (v1.getPath() + "/").equals(view.getMapDescriptor().location));
		assertEquals(v1.getPath() + "/", view.getMapDescriptor().location);

		// the comment on a map is kept
		h.waitFor(() -> AppHarness.screen() instanceof MapBrowser);
		MapTestData.rowCommand(h, MapTestData.TITLE, StringTable.mapDetails);
		h.type(StringTable.mapCommentLabel, "Hütte oben");
		h.click(StringTable.back);
		fendelor.map.data.Atlas shown = (fendelor.map.data.Atlas) view.getMapDescriptor();
		assertEquals("Hütte oben", shown.getComment());

		// the quality chosen for the map is kept; its info names it
		MapTestData.openMapList(h);
		MapTestData.rowCommand(h, MapTestData.TITLE, StringTable.quality);
		if (!h.texts().contains(StringTable.quality + " x2"))
			h.click(StringTable.quality + " x1");
		h.click(StringTable.quality + " x2");
		h.click(StringTable.ok);
		assertEquals(1, shown.getQuality());
		MapTestData.openMapList(h);
		MapTestData.rowCommand(h, MapTestData.TITLE, StringTable.mapInfo);
		assertTrue(h.shows("Informationen zur Karte"));
	}
}
