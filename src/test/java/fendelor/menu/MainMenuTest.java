package fendelor.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.content.pm.PackageManager;

import javax.microedition.ui.Displayable;

import shared.onyx.lang.StringTable;

import fendelor.apps.common.AppCommandView;
import fendelor.apps.common.AppContext;
import fendelor.apps.navBrowser.AppHarness;
import fendelor.apps.navBrowser.AppTestRunner;
import fendelor.nms.NmsMessage;

@RunWith(AppTestRunner.class)
public class MainMenuTest {

	@After
	public void quit() {
		AppHarness.stop();
	}

	/** Map screen -> Menü -> pages; an entry runs, App-Befehle lists the actions, help key and help page of an entry. */
	@Test
	public void pagesEntriesHelpAndAppCommands() {
		AppHarness h = AppHarness.start();
		h.click(StringTable.menuTitle);
		for (String page : new String[] { "MENU", "SUCHE", "SPEICHERN", "TRACK", "WP" })
			assertTrue(page, h.shows(page));
		assertFalse("no NMS page without telephony", h.texts().contains("NMS"));

		h.click("SPEICHERN");
		assertTrue(h.shows(StringTable.menuImport));
		h.click(StringTable.menuAbout);
		assertTrue(h.shows(StringTable.aboutTitle));
		h.click(StringTable.dismiss);
		h.back();

		h.click("SUCHE");
		assertTrue(h.shows(StringTable.menuTourSearch));
		h.back();

		h.click("MENU");
		assertTrue("a module's menu action", h.shows(StringTable.menuStartNavigation));
		h.click(StringTable.appCommandsTitle);
		assertTrue(AppHarness.screen() instanceof AppCommandView);
		h.click("> " + StringTable.menuCategory); // opens the category's group
		assertTrue(h.shows(StringTable.menuStartNavigation));
		h.click(StringTable.overlayToggle); // the row's help command: a dialog with the unit's name
		assertTrue(h.shows(StringTable.dismiss));
		h.click(StringTable.dismiss);
		h.back();

		// help key of an entry: its app command, with the others on request
		h.longClick(StringTable.menuGps);
		h.click(StringTable.keyAssignment);
		assertTrue(AppHarness.screen() instanceof AppCommandView);
		assertTrue(h.shows("Alle anzeigen"));
		assertTrue("the entry's unit", h.texts().contains(StringTable.menuGps));
		h.back();

		// help page of an entry: the wiki, as the entries have no page of their own
		h.longClick(StringTable.menuGps);
		h.click(StringTable.menuHelp);
		Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://maps-wiki.example/wiki/index.php/Hauptseite", view.getDataString());
	}

	/** With telephony the messages page is there; the track entries follow whether a track is current or recording. */
	@Test
	public void messagesPageAndTrackEntriesFollowTheTrack() {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		AppHarness h = AppHarness.start();
		h.click(StringTable.menuTitle);
		h.click("NMS");
		assertTrue("no message to resume: the generic entry", h.shows(StringTable.menuNmsResume));
		h.click(StringTable.menuNmsStart);
		assertTrue(NmsMessage.isEnabled());
		h.back(); // from the list of messages the module shows
		h.click(StringTable.menuTitle);
		h.click("NMS");
		h.click(StringTable.menuNmsStop);
		assertFalse(NmsMessage.isEnabled());
		h.back();

		h.click("WP");
		Displayable page = AppHarness.screen();
		h.click(StringTable.menuCurrentTrack); // no track: disabled
		assertSame(page, AppHarness.screen());
		AppContext.getInstance().startRecording();
		h.click(StringTable.menuClearTrack); // recording: disabled
		assertSame(page, AppHarness.screen());
		h.click(StringTable.menuCurrentTrack);
		assertNotSame(page, AppHarness.screen());
		h.back();
		h.back();
		h.click("TRACK");
		page = AppHarness.screen();
		h.click(StringTable.menuTrack); // the track menu is for times without a current track
		assertSame(page, AppHarness.screen());
	}
}
