package shared.onyx.microedition.lcdui;

/** Key/value store where screens keep their view state (for example collapsed groups). */
public interface PropertiesSource {
	String get(String key);

	void put(String key, String value);
}
