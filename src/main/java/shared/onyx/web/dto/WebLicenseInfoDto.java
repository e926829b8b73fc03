package shared.onyx.web.dto;

import org.json.JSONObject;

/** What the licence server tells about one licence group: content, validity, bound device. */
public class WebLicenseInfoDto {
	public long groupIdShort;
	public String contentId;
	public String title;
	/** End of validity in ms since 1970; 0 = unlimited. */
	public long validUntil;
	/** The device the licence is bound to; empty = not bound yet. */
	public String deviceId;

	public long getGroupIdShort() {
		return groupIdShort;
	}

	public String getContentId() {
		return contentId;
	}

	public static WebLicenseInfoDto fromJson(JSONObject o) {
		WebLicenseInfoDto d = new WebLicenseInfoDto();
		d.groupIdShort = o.optLong("groupIdShort");
		d.contentId = o.optString("contentId", "");
		d.title = o.optString("title", "");
		d.validUntil = o.optLong("validUntil");
		d.deviceId = o.optString("deviceId", "");
		return d;
	}
}
