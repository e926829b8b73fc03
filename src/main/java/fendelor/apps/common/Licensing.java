package fendelor.apps.common;

import java.security.MessageDigest;

import fendelor.license.LicenseManager;

/**
 * Licences and the device key are bound to the device id: the key (SHA-256 of the id; record
 * stores are XORed with it) and the installed licences are worked out again when the id changes.
 */
public final class Licensing {
	private static final Licensing instance = new Licensing();
	private byte[] deviceKey;

	private Licensing() {
	}

	public static Licensing getInstance() {
		return instance;
	}

	/** The key of this device, or null while no device id is known. */
	public synchronized byte[] getDeviceKey() {
		if (deviceKey == null) {
			String id = AppEnvironment.instance().getDeviceId();
			if (id == null)
				return null;
			try {
				deviceKey = MessageDigest.getInstance("SHA-256").digest(id.getBytes("UTF-8"));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		return deviceKey;
	}

	public static void refresh() {
		synchronized (instance) {
			instance.deviceKey = null;
		}
		LicenseManager.getInstance().verify();
	}
}
