package fendelor.messages;

import java.io.UnsupportedEncodingException;

/**
 * Request to activate a map licence, sent by message to the licence service: account, licence id
 * and key as "acc=..;lic=..;key=..;".
 */
public class LicenseRequest {
	private final String account;
	private final String licenseId;
	private final String key;

	private LicenseRequest(String account, String licenseId, String key) {
		this.account = account;
		this.licenseId = licenseId;
		this.key = key;
	}

	public static LicenseRequest create(String account, String licenseId, String key) {
		return new LicenseRequest(account, licenseId, key);
	}

	public byte[] toBytes() throws UnsupportedEncodingException {
		return ("acc=" + account + ";lic=" + licenseId + ";key=" + key + ";").getBytes("UTF-8");
	}
}
