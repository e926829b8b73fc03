package stub.billing;

import java.util.Hashtable;

import shared.onyx.store.billing.ProductOffer;
import shared.onyx.store.billing.PurchaseResult;

/**
 * STAND-IN for the app store's billing service (no store is connected). It sells nothing: every
 * purchase answers unpaid and there are no offers. Only a test's own call to setAnswer/setOffer
 * may change that.
 */
public final class AppStoreBilling {
	private static PurchaseResult answer;
	private static final Hashtable<String, ProductOffer> offers = new Hashtable<String, ProductOffer>();

	private AppStoreBilling() {
	}

	public static synchronized PurchaseResult purchase(String productId) {
		return answer != null ? answer : new PurchaseResult(null, false, "Kein App-Store verfügbar, nicht bezahlt");
	}

	public static synchronized ProductOffer getOffer(String productId) {
		return offers.get(productId);
	}

	/** For tests: the answer to the next purchases (null = unpaid again). */
	public static synchronized void setAnswer(PurchaseResult result) {
		answer = result;
	}

	/** For tests: an offer the store makes. */
	public static synchronized void setOffer(ProductOffer offer) {
		offers.put(offer.productId, offer);
	}
}
