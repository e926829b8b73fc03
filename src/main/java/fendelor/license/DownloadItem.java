package fendelor.license;

import fendelor.licensing.LicenseData;

/** A bought store item together with the licence installed for it. */
public class DownloadItem {
	public final String storeItemId;
	public final LicenseData license;

	public DownloadItem(String storeItemId, LicenseData license) {
		this.storeItemId = storeItemId;
		this.license = license;
	}
}
