/*
 * Syncs data with the service URL, using stored login data or asking for it through LoginForm
 * first. The worker's progress messages appear in a status item at the top of the form. The
 * SyncWorker runs on the TaskScheduler and posts its callbacks to the UI thread. Its final step
 * writes the result, records success from the worker's error count and clears syncWorker. While
 * syncWorker is non-null, Back asks to cancel instead of closing. hide returns to the display that
 * was current at open and passes the outcome to onSyncEnded.
 */
package fendelor.sync;

import javax.microedition.ui.Form;
import javax.microedition.ui.Item;
import javax.microedition.ui.ItemStateListener;
import javax.microedition.ui.StringItem;
import javax.microedition.ui.Ticker;
import javax.microedition.ui.Command;
import javax.microedition.ui.CommandListener;
import javax.microedition.ui.Displayable;

import shared.onyx.app.Log;
import shared.onyx.app.TaskScheduler;
import shared.onyx.lang.StringTable;
import shared.onyx.data.ServerUrls;

import fendelor.apps.common.AppContext;
import fendelor.dialogs.App;
import fendelor.dialogs.Dialogs;

public class SyncForm extends Form implements Runnable, ItemStateListener, CommandListener {
	private StringItem statusItem;
	private StringItem progressItem;

	private Displayable previousDisplayable;
	private String statusText;
	private String detailText;

	private boolean succeeded;

	private int pendingStep = 0;

	private SyncWorker syncWorker = null;
	/**
	 * Set to this in the constructor. The worker's anonymous callbacks use it to reach the form's
	 * status item, ticker and items.
	 */
	private SyncForm owner;

	private int syncMode;


	public SyncForm(int syncMode) {
		super("Synchronisieren");
		this.syncMode = syncMode;
		setTicker(null);

		a(backCommand);
		a(loginCommand);
		a((CommandListener) this);

		setItemStateListener((ItemStateListener) this);

		this.owner = this;
	}

	private static final Command backCommand = App.backCommand;
	public static Command loginCommand = new Command("Anmelden", 8, 2);

	public void open() {
		this.previousDisplayable = App.getDisplay().getCurrent();
		// Drops output from any earlier sync before the form is shown again.
		deleteAll();
		App.getDisplay().show(this);
		// The busy indicator stays up until hide is called.
		App.busyIndicator.showBusy();
		try {
			syncWithStoredLogin();
		} catch (Exception err) {
			err.printStackTrace();
			Log.reportError("Daten Abgleich fehlgeschlagen!" + err, err);
		}

	}
	
	@Override
	public void hide(){
		setTicker(null);
		App.busyIndicator.hideBusy();
		App.getDisplay().show(this.previousDisplayable);
		onSyncEnded(isSucceeded()); 
	}

	/**
	 * Creates the status item lazily at the top of the form; progressItem is that same item. When
	 * statusText is null, it only clears the ticker.
	 */
	public void run() {
		if (statusText != null) {
			if (this.statusItem == null) {
				statusItem = new StringItem(null, null);
				insert(0, statusItem);
				progressItem = statusItem;
			}

			progressItem.setLabel(statusText);
			progressItem.b(detailText);
		} else {
			setTicker(null);

		}
	}

	public boolean isSucceeded() {
		return succeeded;
	}

	private void startLogin() {

		final SyncForm form = this;
		new LoginForm() {
			@Override
			public void onLoginResult(LoginData loginData) {
				// A null or invalid result abandons the sync. Otherwise the sync form is brought
				// back before the sync starts.
				if (loginData == null || !loginData.isValid()) {
					this.hide();
					return;
				}

				App.getDisplay().show(form);

				try {
					startSync(loginData);
				} catch (Exception err) {
					Log.reportError("#startSync failed!", err);
				}
			};
		}.open();

	}

	private void syncWithStoredLogin() throws Exception {
		LoginData loginData = LoginData.loadStored();
		// Without valid stored data, the sync starts later from the login callback instead of
		// here.
		if (loginData == null || !loginData.isValid()) {
			startLogin();
			return;
		}

		startSync(loginData);
	}

	private void startSync(LoginData loginData) throws Exception {
		String serviceUrl = ServerUrls.getInstance().buildUrl(ServerUrls.serviceRoot);
		deleteAll();
		setTicker(new Ticker("Synchronisiere"));

		// Validated after the form is cleared and the ticker is set, so the exception reaches the
		// caller's error report with the form already reset.
		if (loginData == null || !loginData.isValid()) throw new Exception("Invalid LoginData!");
		String username = loginData.getUser();
		String password = loginData.getPassword();

		syncWorker = new SyncWorker(serviceUrl, AppContext.getInstance().getSetting("app"), username, password, syncMode) {

			// step 0/1: message, 2: started, 3: finished
			@Override
			protected void onProgress(final int step, final String message) {

				final SyncWorker worker = this;

				App.runOnUiThread(new Runnable() {
					public void run() {
						// Step 2 comes from onStart. Forgetting the old status item makes the next
						// message create a fresh one at the top, while the old one stays in the
						// form.
						if (step == 2 && owner.statusItem != null) {
							owner.statusItem = null;
							return;
						}

						if (step == 3) {
							owner.setTicker(null);
							String status = "Erfolgreich abgeschlossen.";

							if (worker.error != null) {
								Log.reportError("Fehler beim Daten Abgleichen.\n\n", worker.error);
								status = "Fehler, Vorgang abgebrochen!";
							}

							owner.insert(0, new StringItem(null, status));
							// The status text depends on worker.error, but success depends only on
							// the error count.
							succeeded = syncWorker.getErrorCount() == 0;
							// Clearing this makes Back close the form directly instead of asking
							// to cancel.
							syncWorker = null;
						} else {
							if (owner.statusItem == null) {
								owner.statusItem = new StringItem(null, null);
								owner.insert(0, owner.statusItem);
							}

							// Steps 0 and 1 both replace the status item's text with the latest
							// message.
							if (step == 0) {
								owner.statusItem.b(message);
							} else if (step == 1) {
								owner.statusItem.b(message);
							}
						}
					}
				});

			}

			@Override
			protected void onStart() {
				onProgress(2, "");
			}
		};

		TaskScheduler.schedule(syncWorker);
	}

	@Override
	public void commandAction(Command cmd, Displayable disp) {
		try {
			if (cmd == backCommand) {
				if(syncWorker != null){
					final SyncForm form = this;
					Dialogs.showConfirm(StringTable.question, StringTable.cancelSyncQuestion, new CommandListener() {
						@Override
						public void commandAction(Command cmd, Displayable d) {
							// Checks syncWorker again because the sync may have finished while the
							// dialog was open.
							if (cmd == Dialogs.okCommand && syncWorker != null) {
								syncWorker.cancel();
							}
							App.getDisplay().show(form);
						}
					});
				} else {
				  // hide also calls onSyncEnded with the recorded result.
				  hide();
				  setTicker(null);
				}
			} else if (cmd == loginCommand) {
				startLogin();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void itemStateChanged(Item item) {
	}

	/**
	 * A hook called from hide with the result of the last sync; it does nothing here.
	 */
	protected void onSyncEnded(boolean succeeded) {
	}
}
