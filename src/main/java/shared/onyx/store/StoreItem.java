package shared.onyx.store;

/** An item sold in the app store, by its store id. */
public class StoreItem {
	private final String id;

	public StoreItem(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
}
