package shared.onyx.event;

/**
 * Told when something (a button) was clicked.
 */
public interface ClickListener {
	void onClick(Object source);
}
