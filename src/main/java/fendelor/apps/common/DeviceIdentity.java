package fendelor.apps.common;

/** The identity of this device: its key is the device id's bytes (null without an id). */
public class DeviceIdentity {

	private static final DeviceIdentity instance = new DeviceIdentity();

	public static DeviceIdentity getInstance() {
		return instance;
	}

	public byte[] getKey() {
		String id = AppEnvironment.instance().getDeviceId();
		return id != null ? id.getBytes(java.nio.charset.StandardCharsets.UTF_8) : null;
	}
}
