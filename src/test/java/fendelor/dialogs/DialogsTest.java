/*
 * Runs each Dialogs helper and the LoadingScreen on a running app and answers them by clicking
 * shown texts. Commands that reach a listener are collected in the shared chosen list, and confirm
 * actions are counted. Started activities are read back from Robolectric's shadow application, and
 * notifications from the shadow NotificationManager. Every test starts the app first, because the
 * dialogs appear over its current screen.
 */
package fendelor.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.ui.Item;
import javax.microedition.ui.StringItem;
import javax.microedition.ui.Command;
import javax.microedition.ui.CommandListener;
import javax.microedition.ui.Displayable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import shared.onyx.app.StringList;
import shared.onyx.data.FileUtils;
import shared.onyx.gps.GpsPosition;
import shared.onyx.lang.StringTable;

import fendelor.apps.navBrowser.AppHarness;
import fendelor.apps.navBrowser.AppTestRunner;
import fendelor.rating.Settings;

@RunWith(AppTestRunner.class)
public class DialogsTest {

	@After
	public void quit() {
		AppHarness.stop();
	}

	/**
	 * Filled in click order across the whole dialogs test. After the first entry is removed, the
	 * list click is entry 0, the list's back is entry 1 and the form's back is entry 2.
	 */
	private final List<Command> chosen = new ArrayList<Command>();
	private final CommandListener listener = new CommandListener() {
		public void commandAction(Command c, Displayable d) {
			chosen.add(c);
		}
	};

	/** Message, error, confirm, list, form and progress dialogs as the app shows them. */
	@Test
	public void dialogs() {
		AppHarness h = AppHarness.start();

		// The error text joins the given text and the exception's message ("Laden kaputt"); the
		// map stays shown beneath the dialog.
		Dialogs.showError("Laden", new IllegalStateException("kaputt"));
		assertTrue(h.shows(StringTable.errorTitle));
		assertTrue(h.texts().toString().contains("Laden kaputt"));
		assertTrue(h.shows(StringTable.map));
		h.click(StringTable.dismiss);
		assertFalse(h.texts().contains(StringTable.errorTitle));

		// A one-element array, because the anonymous Runnable cannot assign a local variable.
		final int[] runs = new int[1];
		Runnable action = new Runnable() {
			public void run() {
				runs[0]++;
			}
		};
		Dialogs.showConfirmThen("Frage", "Weiter?", action);
		// Cancel must not run the action, so the count stays 0; OK runs it once, so the count
		// becomes 1.
		h.click(StringTable.cancel);
		assertEquals(0, runs[0]);
		Dialogs.showConfirmThen("Frage", "Weiter?", action);
		h.click(StringTable.ok);
		assertEquals(1, runs[0]);

		// a choice among the caller's commands
		Command bike = new Command("Rad", 8, 1), foot = new Command("Zu Fu\u00df", 8, 2);
		// Choosing hands the very Command object to the listener, hence assertSame rather than
		// equality.
		Dialogs.showCommands("Profil", "Wie unterwegs?", new Command[] { bike, foot }, listener);
		h.click("Zu Fu\u00df");
		assertSame(foot, chosen.remove(0));

		StringList<String> rows = new StringList<String>();
		rows.add("Erste");
		rows.add("Zweite");
		Dialogs.showList("Liste", rows, listener, null);
		h.click("Zweite");
		assertEquals(1, chosen.size());
		// The selection index is zero-based, so the second row "Zweite" gives 1.
		assertEquals(1, ((javax.microedition.a.List) AppHarness.screen()).getSelectedIndex());
		h.click(StringTable.back); // the list's commands go to its listener
		assertSame(App.backCommand, chosen.get(1));

		Dialogs.showScreen("Formular", new Item[] { new StringItem("Name", "Wert") }, null, listener, null, null);
		assertTrue(h.shows("Wert"));
		h.click(StringTable.back);
		assertSame(App.backCommand, chosen.get(2));

		// progress: the text follows update, any command asks to cancel, finish returns
		Displayable before = AppHarness.screen();
		FileUtils.ProgressListener progress = Dialogs.createDialogHandler();
		progress.start("Kopieren", "l\u00e4uft");
		progress.update("50 %");
		assertTrue(h.shows("50 %"));
		assertFalse(progress.isCancelled());
		// Info is not a cancel command, yet any command of the progress dialog marks it cancelled.
		h.click(StringTable.info);
		assertTrue(progress.isCancelled());
		progress.finish();
		// settle lets the queued screen change from finish run before the current screen is
		// compared.
		h.settle();
		assertSame(before, AppHarness.screen());
	}

	/** A hint can be switched off; help and web links open outside; navigation goes to an outside navigator; notices become notifications. */
	@Test
	public void hintLinksNavigatorAndNotices() throws Exception {
		AppHarness h = AppHarness.start();
		// Clears intents started earlier, so each getNextStartedActivity below returns an intent
		// from this test.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

		// The hint is stored under the key "hint.test". After Disable it holds "false", and a
		// later call shows nothing.
		Dialogs.showHelpDialog("hint.test", "Ein Hinweis", "Mehr", "http://help.example/x");
		h.click("Mehr");
		// getNextStartedActivity takes the oldest recorded intent off the queue, so each intent is
		// read once.
		assertEquals("http://help.example/x", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
		Dialogs.showHelpDialog("hint.test", "Ein Hinweis", "Mehr", "http://help.example/x");
		h.click(StringTable.disableHint);
		assertEquals("false", Settings.getInstance().get("hint.test"));
		Dialogs.showHelpDialog("hint.test", "Ein Hinweis", "Mehr", "http://help.example/x");
		h.settle();
		assertFalse(h.texts().contains("Ein Hinweis"));

		Dialogs.openPlatformRequest("http://www.example/seite");
		Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://www.example/seite", web.getDataString());

		GpsPosition from = new GpsPosition(47, 11, 0);
		GpsPosition to = new GpsPosition(47.5, 11.25, 0);
		Dialogs.navigate(from, to);
		Intent nav = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The geo URI is built from the destination only, 47.5 and 11.25, both as position and as
		// query; the start point does not appear.
		assertEquals("geo:47.5,11.25?q=47.5,11.25", nav.getDataString());
		Dialogs.navigate(from, null); // no destination: logged, nothing started
		// Null means that no intent was started after the one read above.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		Dialogs.showNotice("Track", "gespeichert");
		h.settle();
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> shown = shadowOf(nm).getAllNotifications();
		// Exactly one notification is expected, the one from showNotice, with its message as the
		// text.
		assertEquals(1, shown.size());
		assertEquals("gespeichert", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	/** The loading screen: progress and info, a cancel that must be confirmed. */
	@Test
	public void loadingScreenCancelNeedsConfirmation() {
		AppHarness h = AppHarness.start();
		// reset comes before getInstance, so the instance used here starts from a known state.
		LoadingScreen.reset();
		LoadingScreen loading = LoadingScreen.getInstance();
		loading.show("Karten laden");
		loading.setInfo("Teil 1 von 3");
		loading.setProgress(33);
		assertTrue(h.shows("Teil 1 von 3"));
		h.click(StringTable.cancel);
		assertTrue(h.shows(StringTable.confirmCancel));
		// Cancel inside the confirmation declines it, and loading goes on unconfirmed; a second
		// round answered with OK confirms it.
		h.click(StringTable.cancel); // declined: goes on
		assertFalse(loading.isConfirmed());
		h.click(StringTable.cancel);
		h.click(StringTable.ok);
		assertTrue(loading.isConfirmed());
		loading.hide();
		h.settle();
		// After hide and settle, the main screen is current again.
		assertSame(App.getInstance().mainScreen, AppHarness.screen());
		loading.show("Noch einmal");
		// The second show must clear the confirmation left from the first run.
		assertFalse("show starts a new run", loading.isConfirmed());
	}
}
