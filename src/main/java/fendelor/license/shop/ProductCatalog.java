package fendelor.license.shop;

import java.util.Vector;

import shared.onyx.data.ServerUrls;
import shared.onyx.lang.StringTable;

import fendelor.apps.common.AppEnvironment;
import fendelor.content.Http;
import fendelor.license.LicenseManager;
import fendelor.licensing.LicenseData;
import fendelor.licensing.LicenseErrors;
import fendelor.licensing.LicenseFormatter;
import fendelor.licensing.shop.LicenseStore;

/**
 * The shop's products, read from the server's catalogue ({netRoot}/products.mf, one product a
 * line: "id|contentId|groupId|name|helpUrl|icon|description", '#' starts a comment), with
 * ownership and licence problems taken from the LicenseManager and offers from the store.
 */
public class ProductCatalog {
	private static final ProductCatalog instance = new ProductCatalog();

	private Vector<Product> products = new Vector<Product>();

	public static ProductCatalog getInstance() {
		return instance;
	}

	public static ProductCatalog instance() {
		return instance;
	}

	/** Loads the catalogue and checks each product against the installed licences (network; not on the UI thread). */
	public void refresh(LicenseManager licenses) throws Exception {
		Vector<Product> list = new Vector<Product>();
		String text = Http.text("GET", ServerUrls.getNetRoot() + "/products.mf", null, null, null);
		for (String line : text.split("\n")) {
			if (line.trim().length() == 0 || line.startsWith("#"))
				continue;
			String[] f = line.split("\\|", 7);
			if (f.length < 7)
				continue;
			Product p = new Product(f[0].trim(), f[1].trim(), Long.parseLong(f[2].trim()), f[3].trim(), f[4].trim(), f[5].trim(), f[6].trim());
			check(p, licenses);
			list.addElement(p);
		}
		synchronized (this) {
			products = list;
		}
	}

	private static void check(Product p, LicenseManager licenses) {
		p.offer = LicenseStore.instance().getOffer(p.id);
		p.owned = licenses.getLicense(p.groupId) != null;
		LicenseErrors errors = new LicenseErrors();
		String device = null;
		try {
			device = AppEnvironment.instance().getDeviceId();
		} catch (Exception e) {
		}
		if (device == null || device.length() == 0)
			errors.add(StringTable.licenseNoDeviceId);
		java.io.File file = new java.io.File(licenses.getDirectory(), p.groupId + ".lic");
		if (!p.owned && file.isFile()) {
			LicenseData d = new LicenseData();
			try {
				if (d.parse(Http.readAll(new java.io.FileInputStream(file))) && d.isExpired(System.currentTimeMillis()))
					errors.add(StringTable.licenseExpired + " " + LicenseFormatter.formatDate(d.validUntil));
				else
					errors.add(StringTable.licenseInvalid);
			} catch (Exception e) {
				errors.add(StringTable.licenseInvalid);
			}
		}
		p.errorInfo = errors.count() > 0 ? errors : null;
		p.details = p.errorInfo;
	}

	public synchronized Product[] getProducts() {
		Product[] result = new Product[products.size()];
		products.copyInto(result);
		return result;
	}

	/** The product with that store id, or null. */
	public synchronized Product findProduct(String productId) {
		for (Product p : products)
			if (p.id.equals(productId))
				return p;
		return null;
	}

	/** The product for that content, or null. */
	public synchronized Product find(String contentId) {
		for (Product p : products)
			if (p.contentId.equals(contentId))
				return p;
		return null;
	}
}
