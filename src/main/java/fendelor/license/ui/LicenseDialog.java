/*
 * Builds one shared licence form. show fills it with the installed licence's fields, navigates to
 * it, then refreshes the product catalogue in a background task behind a loading ticker. When that
 * task finishes, addShop appends one action per product and, if there are any products, an action
 * that searches for licences of their groups. The back command returns to the screen remembered by
 * the last show call.
 */
package fendelor.license.ui;

import javax.microedition.ui.Form;
import javax.microedition.ui.StringItem;
import javax.microedition.ui.Ticker;
import javax.microedition.ui.Command;
import javax.microedition.ui.CommandListener;
import javax.microedition.ui.Displayable;

import shared.onyx.app.BackgroundTask;
import shared.onyx.app.Log;
import shared.onyx.app.TaskScheduler;
import shared.onyx.content.ContentSource;
import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.ActionItem;

import fendelor.dialogs.App;
import fendelor.license.LicenseManager;
import fendelor.license.shop.LicenseListScreen;
import fendelor.license.shop.Product;
import fendelor.license.shop.ProductCatalog;
import fendelor.license.shop.ProductScreen;
import fendelor.licensing.LicenseData;
import fendelor.licensing.LicenseFormatter;

/**
 * The licence page of the settings: the installed licence, the shop's products (each opens its
 * product page) and the search for licences of these products on the licence server.
 */
public class LicenseDialog extends Form implements CommandListener {
	/**
	 * Created by the first getInstance call and reused afterwards; each show clears and refills
	 * its items.
	 */
	private static LicenseDialog instance;
	private Displayable returnTo;

	public static LicenseDialog getInstance() {
		if (instance == null)
			instance = new LicenseDialog();
		return instance;
	}

	private LicenseDialog() {
		super(StringTable.licenseTitle);
		a(App.backCommand);
		a(this);
	}

	/** Shows the licence (null: none) and the shop; returnTo null means the current screen; searchNow opens the licence search at once. */
	public void show(LicenseData license, Displayable returnTo, final boolean searchNow) {
		// Read before navigate(this), so the fallback is the screen that was current when show was
		// called.
		this.returnTo = returnTo != null ? returnTo : App.getDisplay().getCurrent();
		// Drops the items of an earlier show, including shop entries added when an earlier refresh
		// finished.
		deleteAll();
		if (license == null) {
			b(new StringItem(null, StringTable.noLicense));
		} else {
			b(new StringItem(StringTable.licenseContent, license.contentId));
			b(new StringItem(StringTable.licenseValidUntil, LicenseFormatter.formatDate(license.validUntil)));
			b(new StringItem(StringTable.licenseKey, license.key));
		}
		App.navigator().navigate(this);
		setTicker(new Ticker(StringTable.loadingTicker));
		TaskScheduler.start(new BackgroundTask() {
			@Override
			public void doInBackground() throws Exception {
				ProductCatalog.getInstance().refresh(LicenseManager.getInstance());
			}

			@Override
			public void onFinished() {
				// A catalogue error is only logged as a hint; the shop is still built from
				// whatever getProducts returns.
				setTicker(null);
				if (error != null)
					Log.logHint(error.getMessage());
				addShop(searchNow);
			}
		});
	}

	private void addShop(boolean searchNow) {
		final Product[] products = ProductCatalog.getInstance().getProducts();
		// Holds each product's group id in catalogue order; products A (group 7) and B (group 9)
		// give the search source {7, 9}.
		final long[] groups = new long[products.length];
		for (int i = 0; i < products.length; i++) {
			final Product product = products[i];
			groups[i] = product.groupId;
			b(new ActionItem(product.name) {
				@Override
				protected void execute() {
					App.navigator().navigate(new ProductScreen(LicenseDialog.this, product));
				}
			});
		}
		// Without products there is nothing to search, so neither the search entry nor an
		// immediate search is added.
		if (products.length == 0)
			return;
		final ContentSource source = new ContentSource(StringTable.licenseTitle, groups);
		b(new ActionItem(StringTable.searchLicenses) {
			@Override
			protected void execute() {
				LicenseListScreen.open(source);
			}
		});
		// searchNow opens the same list the search entry opens, without waiting for a tap.
		if (searchNow)
			LicenseListScreen.open(source);
	}

	@Override
	public void commandAction(Command cmd, Displayable d) {
		// Commands other than back are ignored.
		if (cmd == App.backCommand)
			App.navigator().navigate(returnTo);
	}
}
