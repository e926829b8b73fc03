package shared.onyx.app;

/** A PropertyListener under the name some settings users implement. */
public interface SettingListener extends PropertyListener {
	void onSettingChanged(String key);

	default void propertyChanged(String key) {
		onSettingChanged(key);
	}
}
