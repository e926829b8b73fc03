package shared.onyx.app;

/** A persistent key/value store (the settings). */
public interface PropertyStore {
	String get(String key);

	void set(String key, String value);
}
