/*
 * Registers a completed store purchase with the licence server behind a progress indicator. The
 * background step posts the device id, content id and transaction id, reads the first entry of the
 * answer and installs its decoded licence. onFinished hides the progress, logs the outcome, then
 * shows a success message or a warning with the reason and the transaction id.
 */
package fendelor.licensing.purchase;

import org.json.JSONArray;
import org.json.JSONObject;

import shared.onyx.app.BackgroundTask;
import shared.onyx.app.StringUtils;
import shared.onyx.app.TaskScheduler;
import shared.onyx.lang.StringTable;
import shared.onyx.store.billing.PurchaseResult;
import shared.onyx.web.WebErrors;
import shared.onyx.web.dto.LicenseDto;

import fendelor.apps.common.AppEnvironment;
import fendelor.dialogs.App;
import fendelor.dialogs.Dialogs;
import fendelor.license.LicenseManager;
import fendelor.license.Notifier;
import fendelor.licensing.LicenseData;
import fendelor.licensing.service.LicenseService;

/**
 * After a paid store purchase: hands the transaction to the licence server ("/purchase"), installs
 * the licence it issues and tells the user how it went.
 */
public class PurchaseDialog {
	public void show(final String contentId, final PurchaseResult purchase) {
		App.showProgress(true, StringTable.purchaseRegistering);
		TaskScheduler.start(new BackgroundTask() {
			@Override
			public void doInBackground() throws Exception {
				JSONObject body = new JSONObject().put("deviceId", AppEnvironment.instance().getDeviceId())
						.put("contentId", contentId).put("transactionId", purchase.transactionId);
				JSONArray a = LicenseService.post("purchase", body);
				// Only the first answer element is used; an empty array makes getJSONObject throw,
				// and that becomes the error.
				LicenseDto dto = LicenseDto.fromJson(a.getJSONObject(0));
				// A non-empty error text from the server becomes the exception message later shown
				// in the warning.
				if (dto.errorInfo != null && dto.errorInfo.length() > 0)
					throw new Exception(dto.errorInfo);
				// addLicense returning null is treated as a rejected licence.
				if (LicenseManager.getInstance().addLicense(StringUtils.decode(dto.license), new LicenseData()) == null)
					throw new Exception(StringTable.licenseInvalid);
			}

			@Override
			public void onFinished() {
				App.showProgress(false, null);
				if (error == null) {
					Notifier.log("installed " + contentId + " " + purchase.transactionId);
					Dialogs.showMessage(StringTable.messageTitle, StringTable.purchaseLicenseInstalled);
				} else {
					Notifier.log("register failed " + purchase.transactionId + ": " + error);
					// the licence server's own answer tells why it refused (no login is involved here)
					String why = error instanceof fendelor.content.Http.StatusException ? error.getMessage() : WebErrors.toMessage(error);
					// The transaction id follows the reason on its own line.
					Dialogs.showWarning(StringTable.purchaseFailed, why + "\n" + purchase.transactionId);
				}
			}
		});
	}
}
