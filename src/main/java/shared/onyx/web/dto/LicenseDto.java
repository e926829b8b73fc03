package shared.onyx.web.dto;

import org.json.JSONObject;

/** One licence from the licence server: its info and the encoded licence, or the refusal. */
public class LicenseDto {
	public WebLicenseInfoDto licenseInfo;
	public String errorInfo;
	/** The licence file, Base64. */
	public String license;

	public WebLicenseInfoDto getLicenseInfo() {
		return licenseInfo;
	}

	public static LicenseDto fromJson(JSONObject o) {
		LicenseDto d = new LicenseDto();
		JSONObject info = o.optJSONObject("licenseInfo");
		d.licenseInfo = info != null ? WebLicenseInfoDto.fromJson(info) : new WebLicenseInfoDto();
		d.errorInfo = o.optString("errorInfo", "");
		d.license = o.optString("license", "");
		return d;
	}
}
