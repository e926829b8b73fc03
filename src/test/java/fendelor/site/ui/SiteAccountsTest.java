/*
 * Drives the site account screen against a LocalServer serving a temporary folder. In that folder
 * each file under accounts is a user and its content is the password, as the accepted "geheim" for
 * anna shows. A wrong password shows the failure text and offers no sign-out, while the right one
 * signs in and verifies the account. Renaming to an existing user is refused with HTTP 409 and
 * keeps the old name, and renaming to a free name creates that user's file on the server. Signing
 * out drops the credentials, and duplicating yields an unverified account under the new name.
 */
package fendelor.site.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;

import shared.onyx.lang.StringTable;

import fendelor.apps.common.AppContext;
import fendelor.apps.navBrowser.AppHarness;
import fendelor.apps.navBrowser.AppTestRunner;
import fendelor.rating.Settings;
import fendelor.site.model.SiteAccount;
import stub.server.LocalServer;

/** Job 26, site accounts: sign in (refused, then accepted), rename, sign out, duplicate. */
@RunWith(AppTestRunner.class)
public class SiteAccountsTest {
	/**
	 * JUnit gives each test a new folder and deletes it afterwards.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Created inside the test and stopped in quit.
	 */
	private LocalServer server;

	@After
	public void quit() {
		AppHarness.stop();
		server.stop();
	}

	@Test
	public void signInRenameSignOutDuplicate() throws Exception {
		File accounts = new File(tmp.getRoot(), "accounts");
		accounts.mkdirs();
		Files.write(new File(accounts, "anna").toPath(), "geheim".getBytes("UTF-8"));
		Files.write(new File(accounts, "dora").toPath(), "x".getBytes("UTF-8"));
		server = new LocalServer(tmp.getRoot());
		server.start();
		AppHarness h = AppHarness.start();
		// Points the app at the local server before any screen sends a request.
		Settings.getInstance().set("serverUrl", server.getBaseUrl());

		h.click(StringTable.menuTitle);
		h.click("SUCHE");
		h.click(StringTable.menuSettings);
		h.click(StringTable.SITE_PASSWORDS);
		// The user name is entered on the page, and the password in the dialog that SIGN_IN opens.
		h.type(StringTable.USER_NAME, "anna");
		h.click(StringTable.SIGN_IN);
		h.type(StringTable.PASSWORD, "falsch");
		h.click(StringTable.SUBMIT);
		assertTrue(h.texts().toString(), h.shows("Anmeldung fehlgeschlagen: Benutzername oder Passwort falsch."));
		// Dismisses the error so the account page is back.
		h.click("Ok");
		assertFalse(h.texts().contains(StringTable.SIGN_OUT));
		h.click(StringTable.SIGN_IN);
		h.type(StringTable.PASSWORD, "geheim");
		h.click(StringTable.SUBMIT);
		assertTrue(h.shows(StringTable.SIGN_OUT));
		SiteAccount account = AppContext.getInstance().getSites().getAccount();
		assertTrue(account.isVerified());

		// a name the server has given to someone else is refused
		h.click(StringTable.RENAME);
		h.type(StringTable.NEW_NAME, "dora");
		// Index 1 picks the second element with this text, the dialog's confirm button, not the
		// entry that opened it.
		h.click(StringTable.RENAME, 1);
		// The file "dora" already exists on the server, so the server answers 409.
		assertTrue(h.shows(StringTable.webServerError + " (HTTP 409)"));
		h.click("Ok");
		assertEquals("anna", account.getUserName());
		h.type(StringTable.NEW_NAME, "berta");
		h.click(StringTable.RENAME, 1);
		assertTrue(h.texts().toString(), h.shows("berta"));
		// The rename reached the server: a file for the new user exists there.
		assertTrue(new File(accounts, "berta").isFile());
		assertEquals("berta", AppContext.getInstance().getSites().getAccount().getUserName());

		h.click(StringTable.SIGN_OUT);
		assertTrue(h.shows(StringTable.DUPLICATE));
		// After signing out the account keeps no credentials and offers duplication.
		assertFalse(AppContext.getInstance().getSites().getAccount().hasCredentials());
		h.click(StringTable.DUPLICATE);
		h.type(StringTable.USER_NAME, "carla");
		h.click(StringTable.DUPLICATE);
		assertTrue(h.shows("carla"));
		account = AppContext.getInstance().getSites().getAccount();
		assertEquals("carla", account.getUserName());
		// A duplicated account starts unverified, since it has not signed in.
		assertFalse(account.isVerified());
	}
}
