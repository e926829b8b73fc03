package shared.onyx.util;

import shared.onyx.app.PropertyListener;

/** A PropertyListener under the name some settings users implement; gets the setting's key. */
public interface SettingListener extends PropertyListener {
	void onChanged(String key);

	default void propertyChanged(String key) {
		onChanged(key);
	}
}
