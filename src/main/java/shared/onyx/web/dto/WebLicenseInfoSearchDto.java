/*
 * Wraps the ids of licence groups for a licence-server query and sends them as one JSON object
 * whose groupIds array keeps their order.
 */
package shared.onyx.web.dto;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Licence-server query: the licence infos of these licence groups. */
public class WebLicenseInfoSearchDto {
	public final long[] groupIds;

	public WebLicenseInfoSearchDto(long[] groupIds) {
		this.groupIds = groupIds;
	}

	public JSONObject toJson() throws JSONException {
		JSONArray ids = new JSONArray();
		for (long id : groupIds)
			ids.put(id);
		return new JSONObject().put("groupIds", ids);
	}
}
