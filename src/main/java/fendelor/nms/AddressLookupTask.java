package fendelor.nms;

import java.util.Vector;

import shared.onyx.app.BackgroundTask;
import shared.onyx.app.Log;
import shared.onyx.app.TaskScheduler;
import shared.onyx.lang.StringTable;

import fendelor.dialogs.App;
import fendelor.dialogs.Dialogs;
import fendelor.dialogs.UiTask;

/**
 * Looks up receivers in the contacts: loads them in the background, lets the user check some and
 * runs the callback with this task as source; getResults then holds the checked entries (null
 * when cancelled).
 */
public class AddressLookupTask {
	private final UiTask callback;
	private Vector results;

	private AddressLookupTask(UiTask callback) {
		this.callback = callback;
	}

	public static AddressLookupTask start(UiTask callback) {
		return new AddressLookupTask(callback);
	}

	public void show() {
		App.showBusy(true, StringTable.loadingContacts);
		TaskScheduler.schedule(new BackgroundTask() {
			Vector entries;

			@Override
			public void doInBackground() {
				entries = NmsMessage.getEntries();
			}

			@Override
			public void onFinished() {
				App.showBusy(false, null);
				if (error != null) {
					Log.reportError(StringTable.loadingContacts, error);
					finish(null);
				} else if (entries == null || entries.isEmpty()) {
					finish(null);
					Dialogs.showMessage(StringTable.contacts, StringTable.noContactsFound);
				} else {
					NmsContactList.getInstance().open(entries, AddressLookupTask.this);
				}
			}
		});
	}

	public Vector getResults() {
		return results;
	}

	void finish(Vector selected) {
		results = selected;
		callback.run(this);
	}
}
