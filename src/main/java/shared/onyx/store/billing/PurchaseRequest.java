package shared.onyx.store.billing;

/** A purchase to make in the app store; the store answers through the callback. */
public class PurchaseRequest {
	public final String productId;
	public final PurchaseCallback callback;

	public PurchaseRequest(String productId, PurchaseCallback callback) {
		this.productId = productId;
		this.callback = callback;
	}
}
