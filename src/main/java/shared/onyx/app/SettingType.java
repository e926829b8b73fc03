package shared.onyx.app;

/** Descriptors for settings kept by the app itself and never shown in the settings menu. */
public final class SettingType {

	public static final PropertyDescriptor NUMBER = new PropertyDescriptor(0, 3, 1, null, null);

	private SettingType() {
	}
}
