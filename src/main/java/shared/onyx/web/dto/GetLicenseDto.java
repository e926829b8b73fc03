/*
 * Holds the fields of a licence request and turns them into a JSON object with the keys deviceId,
 * groupIds, fullRequest and comment.
 */
package shared.onyx.web.dto;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Licence-server request: the licences of these groups for this device. */
public class GetLicenseDto {
	public final String deviceId;
	public final long[] groupIds;
	public final boolean fullRequest;
	public final String comment;

	public GetLicenseDto(String deviceId, long[] groupIds, boolean fullRequest, String comment) {
		this.deviceId = deviceId;
		this.groupIds = groupIds;
		this.fullRequest = fullRequest;
		this.comment = comment;
	}

	public JSONObject toJson() throws JSONException {
		JSONArray ids = new JSONArray();
		for (long id : groupIds)
			ids.put(id);
		// A null deviceId is sent as an empty string, while a null comment leaves that key out,
		// because org.json's put removes a key given null.
		return new JSONObject().put("deviceId", deviceId == null ? "" : deviceId).put("groupIds", ids)
				.put("fullRequest", fullRequest).put("comment", comment);
	}
}
