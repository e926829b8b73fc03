package fendelor.site;

import shared.onyx.app.BackgroundTask;
import shared.onyx.app.Log;
import shared.onyx.app.TaskScheduler;
import shared.onyx.data.ServerUrls;
import shared.onyx.web.Credentials;
import shared.onyx.web.WebErrors;

import fendelor.account.AccountStore;
import fendelor.content.Http;
import fendelor.dialogs.Dialogs;
import fendelor.site.model.SiteAccount;

/**
 * The user's web account: signs in and out against the web service ({serviceRoot}/account/...),
 * renames and copies it, and keeps it in the AccountStore.
 */
public class SiteManager {
	private final AccountStore store;
	private SiteAccount account;

	public SiteManager(AccountStore store) {
		this.store = store;
	}

	public synchronized SiteAccount getAccount() {
		if (account == null) {
			account = store.load();
			if (account == null)
				account = new SiteAccount();
		}
		return account;
	}

	private static String accountUrl(String action) {
		return ServerUrls.getInstance().buildUrl(ServerUrls.serviceRoot) + "/account/" + action;
	}

	/**
	 * Stores the account. Unless localOnly, an account with unverified credentials is first
	 * checked by the server (a refusal throws and leaves it unverified).
	 */
	public void save(SiteAccount site, boolean localOnly) throws Exception {
		if (!localOnly && site.hasCredentials() && !site.isVerified()) {
			Http.request("GET", accountUrl("login"), site.getUserName(), site.getPassword(), null);
			site.setVerified(true);
		}
		synchronized (this) {
			store.save(site);
			account = site;
		}
	}

	/** Opens the account's page of the web service in the browser. */
	public void showDetails(SiteAccount site) {
		Dialogs.openPlatformRequest(accountUrl("details") + "?user=" + Http.encode(site.getUserName()));
	}

	/** Makes the copy (new name, no password, not signed in) the current account, then runs done. */
	public void duplicate(final SiteAccount site, final Runnable done) {
		final SiteAccount copy = site.copy();
		run(new Work() {
			void execute() throws Exception {
				store.save(copy);
				synchronized (SiteManager.this) {
					account = copy;
				}
			}
		}, done);
	}

	/** Renames the account on the server, then stores it under the new name and runs done. */
	public void rename(final SiteAccount site, final String name, final Runnable done) {
		run(new Work() {
			void execute() throws Exception {
				if (name == null || name.trim().length() == 0)
					throw new IllegalArgumentException(shared.onyx.lang.StringTable.NAME_REQUIRED);
				Http.request("POST", accountUrl("rename") + "?name=" + Http.encode(name.trim()), site.getUserName(),
						site.getPassword(), new byte[0]);
				boolean verified = site.isVerified();
				site.setCredentials(new Credentials(name.trim(), site.getPassword()));
				site.setVerified(verified);
				save(site, true);
			}
		}, done);
	}

	private abstract static class Work {
		abstract void execute() throws Exception;
	}

	private static void run(final Work work, final Runnable done) {
		TaskScheduler.start(new BackgroundTask() {
			@Override
			public void doInBackground() throws Exception {
				work.execute();
			}

			@Override
			public void onFinished() {
				if (error == null) {
					if (done != null)
						done.run();
				} else {
					Log.logHint(WebErrors.toMessage(error));
				}
			}
		});
	}
}
