package fendelor.licensing.service;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONObject;

import shared.onyx.app.BackgroundTask;
import shared.onyx.app.TaskScheduler;
import shared.onyx.data.ServerUrls;
import shared.onyx.lang.StringTable;
import shared.onyx.web.dto.GetLicenseDto;
import shared.onyx.web.dto.LicenseDto;
import shared.onyx.web.dto.WebLicenseInfoDto;
import shared.onyx.web.dto.WebLicenseInfoSearchDto;

import fendelor.content.Http;
import fendelor.licensing.LicenseFormatter;

/**
 * Client of the licence server (ServerUrls.licenseApi, JSON): "/search" gives the licence infos of
 * licence groups, "/get" the licences for this device. Callbacks run on the UI thread.
 */
public final class LicenseService {
	private LicenseService() {
	}

	static String url(String action) {
		return ServerUrls.getInstance().buildUrl(ServerUrls.licenseApi) + "/" + action;
	}

	/** Posts the JSON body and returns the answer array. */
	public static JSONArray post(String action, JSONObject body) throws Exception {
		return new JSONArray(Http.text("POST", url(action), null, null, body.toString()));
	}

	public static void search(final WebLicenseInfoSearchDto query, final SearchCallback callback) {
		TaskScheduler.start(new BackgroundTask() {
			Collection<WebLicenseInfoDto> result;

			@Override
			public void doInBackground() throws Exception {
				JSONArray a = post("search", query.toJson());
				result = new ArrayList<WebLicenseInfoDto>();
				for (int i = 0; i < a.length(); i++)
					result.add(WebLicenseInfoDto.fromJson(a.getJSONObject(i)));
			}

			@Override
			public void onFinished() {
				callback.onResult(result, error == null ? null : error instanceof Exception ? (Exception) error : new Exception(error));
			}
		});
	}

	public static void getLicenses(final GetLicenseDto request, final LicenseCallback callback) {
		TaskScheduler.start(new BackgroundTask() {
			Collection<LicenseDto> result;

			@Override
			public void doInBackground() throws Exception {
				JSONArray a = post("get", request.toJson());
				result = new ArrayList<LicenseDto>();
				for (int i = 0; i < a.length(); i++)
					result.add(LicenseDto.fromJson(a.getJSONObject(i)));
			}

			@Override
			public void onFinished() {
				callback.onResult(result, error == null ? null : error instanceof Exception ? (Exception) error : new Exception(error));
			}
		});
	}

	/**
	 * Whether the licence can be taken on this device: a device id is known, the licence is not
	 * bound to another device and has not expired. The reasons against go into errors.
	 */
	public static boolean verify(String deviceId, WebLicenseInfoDto dto, StringBuffer errors) {
		boolean ok = true;
		if (deviceId == null || deviceId.length() == 0) {
			errors.append(StringTable.licenseNoDeviceId);
			ok = false;
		} else if (dto.deviceId != null && dto.deviceId.length() > 0 && !dto.deviceId.equals(deviceId)) {
			errors.append(StringTable.licenseOtherDevice);
			ok = false;
		}
		if (dto.validUntil != 0 && dto.validUntil < System.currentTimeMillis()) {
			if (errors.length() > 0)
				errors.append('\n');
			errors.append(StringTable.licenseExpired).append(' ').append(LicenseFormatter.formatDate(dto.validUntil));
			ok = false;
		}
		return ok;
	}
}
