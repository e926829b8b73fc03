package shared.onyx.store.billing;

/** The store's answer to a purchase: paid (with the transaction id) or not (with the reason). */
public class PurchaseResult {
	public final String transactionId;
	public final boolean success;
	public final String error;

	public PurchaseResult(String transactionId, boolean success, String error) {
		this.transactionId = transactionId;
		this.success = success;
		this.error = error;
	}
}
