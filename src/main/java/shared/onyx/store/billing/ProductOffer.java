package shared.onyx.store.billing;

/** The app store's offer for one product: its store id and the price text. */
public class ProductOffer {
	public final String productId;
	public final String price;

	public ProductOffer(String productId, String price) {
		this.productId = productId;
		this.price = price;
	}
}
