package fendelor.license;

/** Features a licence can unlock (bit numbers of LicenseData.features). */
public final class Feature {
	public static final int FULL_VERSION = 0;

	private Feature() {
	}
}
