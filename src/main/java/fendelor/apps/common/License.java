package fendelor.apps.common;

import fendelor.license.LicenseManager;

/** The app's licence state at start, update and exit; the checks are LicenseManager's. */
public final class License {
	private License() {
	}

	public static void verify() {
		LicenseManager.getInstance().verify();
	}

	public static boolean isUnlocked(int feature) {
		return LicenseManager.getInstance().hasFeature(feature);
	}

	/** After an app update the installed licences are checked again. */
	public static void onUpdated() {
		LicenseManager.getInstance().verify();
	}

	public static void save() {
		LicenseManager.getInstance().save();
	}

	public static void release() {
		LicenseManager.release();
	}
}
