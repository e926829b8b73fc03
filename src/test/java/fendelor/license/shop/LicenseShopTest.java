/*
 * Serves a products.mf from a temporary folder through a LocalServer and offers the pro product
 * through the store billing stub. It then follows a user from the licence settings page to the
 * product page. There a purchase fails, first unpaid and then refused by the licence server, and
 * after that the licence search fails too. No full version and no licence file may result.
 */
package fendelor.license.shop;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;

import shared.onyx.lang.StringTable;
import shared.onyx.store.billing.ProductOffer;
import shared.onyx.store.billing.PurchaseResult;

import fendelor.apps.common.AppContext;
import fendelor.apps.navBrowser.AppHarness;
import fendelor.apps.navBrowser.AppTestRunner;
import fendelor.license.LicenseManager;
import fendelor.rating.Settings;
import stub.billing.AppStoreBilling;
import stub.server.LocalServer;

/** The licence page of the settings, a product page and the licence search, as a user meets them. */
@RunWith(AppTestRunner.class)
public class LicenseShopTest {
	/**
	 * Provides the served root. It is recreated for each test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private LocalServer server;

	@After
	public void quit() {
		AppHarness.stop();
		// The billing stub's answer is set through a static call, so it is cleared here to keep it
		// from reaching later tests.
		AppStoreBilling.setAnswer(null);
		server.stop();
	}

	@Test
	public void buyAndSearchAreRefused() throws Exception {
		File root = tmp.getRoot();
		new File(root, "net").mkdirs();
		Files.write(new File(root, "net/products.mf").toPath(),
				"# id|content|group|name|help|icon|text\npro|content.pro|7|Vollversion|http://help.example/pro||Alle Funktionen\n".getBytes("UTF-8"));
		server = new LocalServer(root);
		server.start();
		// The price shown on the product page comes from this offer.
		AppStoreBilling.setOffer(new ProductOffer("pro", "4,99 EUR"));
		AppHarness h = AppHarness.start();
		Settings.getInstance().set("serverUrl", server.getBaseUrl());

		h.click(StringTable.menuTitle);
		h.click("SUCHE");
		h.click(StringTable.menuSettings);
		h.click(StringTable.LICENSE);
		assertTrue(h.shows(StringTable.noLicense));
		h.click("Vollversion");
		assertTrue(h.shows("4,99 EUR"));

		// the store answers unpaid
		h.click(StringTable.buyLabel);
		// With no answer set, the store stub reports unpaid, and its message is quoted below
		// purchaseFailed.
		assertTrue(h.texts().toString(), h.shows(StringTable.purchaseFailed + "\n\"Kein App-Store verfügbar, nicht bezahlt\""));
		h.click("Ok");
		// paid, but the licence server refuses to issue the licence
		AppStoreBilling.setAnswer(new PurchaseResult("T-1", true, null));
		h.click(StringTable.buyLabel);
		assertTrue(h.shows(StringTable.purchaseFailed));
		assertTrue(h.texts().toString(), h.texts().contains("HTTP 403: Lizenzserver: Anfrage abgelehnt\nT-1"));
		// Two steps back leave the product page and return to the licence page.
		h.back();
		h.back();

		// the licence search is refused: the list offers a retry
		h.click(StringTable.searchLicenses);
		assertTrue(h.shows(StringTable.retryLabel));
		assertTrue(h.texts().toString(), h.texts().toString().contains("HTTP 403"));
		assertFalse(AppContext.getInstance().isFullVersion());
		// 7 is the group given to pro in products.mf, so its licence file would be 7.lic.
		assertFalse(new File(LicenseManager.getInstance().getDirectory(), "7.lic").exists());
	}
}
