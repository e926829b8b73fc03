/*
 * Interface that receives the store's purchase result, whether paid or not.
 */
package shared.onyx.store.billing;

public interface PurchaseCallback {
	void onResult(PurchaseResult result);
}
