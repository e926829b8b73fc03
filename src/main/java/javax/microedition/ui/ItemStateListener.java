package javax.microedition.ui;

/** ItemStateListener (item observer): told when an item's value changes. */
public interface ItemStateListener {
	void itemStateChanged(Item item);

	/** A selected (pressed) item counts as a state change of that item. */
	default void onItemSelected(Item item) {
		itemStateChanged(item);
	}
}
