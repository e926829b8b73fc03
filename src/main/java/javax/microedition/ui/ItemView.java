package javax.microedition.ui;

/** A view that shows an item. */
public interface ItemView {
	Item getItem();
}
