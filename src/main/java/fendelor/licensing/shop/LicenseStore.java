package fendelor.licensing.shop;

import shared.onyx.store.billing.ProductOffer;
import shared.onyx.store.billing.PurchaseRequest;

import stub.billing.AppStoreBilling;

/** The app-store side of the shop: offers and purchases, handed on to the store's billing service. */
public class LicenseStore {
	private static final LicenseStore instance = new LicenseStore();

	public static LicenseStore instance() {
		return instance;
	}

	/** The store's offer for the product, or null when the store does not sell it. */
	public ProductOffer getOffer(String productId) {
		return AppStoreBilling.getOffer(productId);
	}

	public void purchase(PurchaseRequest request) {
		request.callback.onResult(AppStoreBilling.purchase(request.productId));
	}
}
