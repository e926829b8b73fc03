/*
 * Shows one product's icon, license details, description, price and help, and runs its purchase.
 * The constructor adds each section only when it applies: license details for an unowned product
 * with a positive errorInfo count, and price plus a buy action only when the product is not owned.
 * Buying goes from startPurchase, which checks busy state, errorInfo and offer, through
 * Platform.execute to purchase. purchase sets a ticker and runs the store request in a background
 * task, and its onFinished clears the ticker and opens PurchaseDialog on success. While the ticker
 * is shown, both back and buy are refused.
 */
package fendelor.license.shop;

import javax.microedition.ui.Form;
import javax.microedition.ui.Image;
import javax.microedition.ui.ImageItem;
import javax.microedition.ui.SectionHeader;
import javax.microedition.ui.StringItem;
import javax.microedition.ui.Ticker;
import javax.microedition.ui.Command;
import javax.microedition.ui.CommandListener;
import javax.microedition.ui.Displayable;

import onyx.platform.Platform;
import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.ActionItem;
import shared.onyx.store.billing.ProductOffer;
import shared.onyx.store.billing.PurchaseCallback;
import shared.onyx.store.billing.PurchaseRequest;
import shared.onyx.store.billing.PurchaseResult;
import shared.onyx.app.BackgroundTask;
import shared.onyx.app.Log;
import shared.onyx.app.StringUtils;
import shared.onyx.app.TaskScheduler;

import fendelor.dialogs.App;
import fendelor.dialogs.Dialogs;
import fendelor.licensing.LicenseFormatter;
import fendelor.license.Notifier;
import fendelor.licensing.purchase.PurchaseDialog;
import fendelor.licensing.shop.LicenseStore;
import fendelor.rating.IconLoader;

public class ProductScreen extends Form implements CommandListener {
	/**
	 * Read by the buy and help actions; parent is the screen that back returns to.
	 */
	private Product product;
	private Displayable parent;

	public ProductScreen(final Displayable parent, final Product product) {
		super(product.name);
		this.product = product;
		this.parent = parent;

		a(App.backCommand);
		a(this);

		Image icon = product.getIcon();
		if (icon != null)
			b(new ImageItem(null, icon, 1, null));

		// Unowned products with a positive errorInfo count get a license section: the details
		// lines when present, otherwise just the count.
		if (!product.isOwned() && product.errorInfo != null) {
			int license = product.errorInfo.count();
			if (license > 0) {
				b(new SectionHeader(StringTable.licenseHeader));
				if (product.details != null) {
					for (String line : LicenseFormatter.lines(product.details))
						b(new StringItem(null, line));
				} else
					b(new StringItem(null, StringTable.licenseCountPrefix + "\"" + license + "\""));
				b(new SectionHeader(StringTable.licenseFooter));
			}
		}
		b(new StringItem(null, product.getDescription() + ""));
		if (product.isOwned() == false) {
			String price = StringTable.noPrice;
			if (product.offer != null)
				price = product.offer.price;

			b(new SectionHeader(5, 5));
			b(new StringItem(StringTable.priceLabel, price));
			b(new ActionItem(StringTable.buyLabel) {
				@Override
				protected void execute() {
					startPurchase(ProductScreen.this.product);
				}
			});
		}

		if (product.helpUrl != null && product.helpUrl.length() > 0) {
			b(new ActionItem(StringTable.helpLabel) {
				@Override
				protected void execute() {
					Dialogs.openPlatformRequest(ProductScreen.this.product.helpUrl);
				}
			});
		}

		if (!Platform.instance.isTrusted()) {
			Image trustIcon = IconLoader.load("trust.png");
			ImageItem trustItem = new ImageItem(StringTable.trustLabel, trustIcon, 2, "");
			b(trustItem);
		}
	}

	@Override
	public void commandAction(Command command, Displayable child) {
		if (command == App.backCommand) {
			if (refreshButtons()) {
				Log.logHint(StringTable.busyHint);
			} else
				App.navigator().navigate(parent);
		}
	}

	/* internals */
	// A ticker is shown while an operation is still running.
	private boolean refreshButtons() {
		return getTicker() != null;
	}

	/* Purchasing */
	private void startPurchase(final Product info) {
		// Checks run in this order. Any non-null errorInfo blocks the purchase even when its count
		// is zero, and a product with no offer has nothing to buy.
		if (refreshButtons()) {
			Log.logHint(StringTable.purchaseBusyHint);
			return;
		}
		if (info.errorInfo != null) {
			Dialogs.showMessage(StringTable.messageTitle, StringTable.purchaseBlockedPrefix + info.errorInfo.count() + ")");
			return;
		}
		ProductOffer offer = info.offer;
		if (offer == null) { // not sold in the store: nothing to buy
			Dialogs.showMessage(StringTable.messageTitle, StringTable.noPrice);
			return;
		}
		Platform.instance.execute(new Runnable() {
			public void run() {
				purchase(info);
			}
		});
	}

	private void purchase(final Product info) {
		setTicker(new Ticker(StringTable.purchasingTicker));
		// A one-element array, because anonymous classes can capture only final locals; the
		// callback writes into it and onFinished reads it.
		final PurchaseResult[] result = new PurchaseResult[1];
		TaskScheduler.submit(new BackgroundTask(true) {
			@Override
			public void run() {
				LicenseStore.instance().purchase(new PurchaseRequest(info.offer.productId, new PurchaseCallback() {
					public void onResult(PurchaseResult requestState) {
						Notifier.log("BougthTransaction: " + requestState.transactionId);
						result[0] = requestState;
						// result[0] is stored before complete() is called.
						complete();
					}
				}));
			}

			@Override
			public void onFinished() {
				setTicker(null);
				PurchaseResult transaction = result[0];

				// No result and the "HiddenError" error both end silently; any other failure shows
				// a hint with its error text.
				if (transaction != null && transaction.success)
					submitTransaction(info, transaction);
				else if (transaction != null && !"HiddenError".equals(transaction.error))
					Log.logHint(StringTable.purchaseFailed + "\n\"" + transaction.error + "\"");
			}
		});
	}

	/**
	 * Passes the content id as text, together with the successful transaction, to PurchaseDialog.
	 */
	private void submitTransaction(Product info, PurchaseResult transaction) {
		new PurchaseDialog().show(StringUtils.toText(info.contentId), transaction);
	}

}
