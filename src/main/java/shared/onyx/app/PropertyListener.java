package shared.onyx.app;

/** Told when the value of a setting changed. */
public interface PropertyListener {
	void propertyChanged(String key);
}
