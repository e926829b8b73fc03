package fendelor.nms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.Arrays;

import javax.microedition.location.DeviceGps;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import android.content.pm.PackageManager;

import fendelor.apps.common.AppContext;
import fendelor.apps.navBrowser.AppHarness;
import fendelor.apps.navBrowser.AppTestRunner;
import fendelor.messages.Message;
import fendelor.track.TrackFixtures;
import fendelor.transport.SmsSender;
import shared.onyx.geo.AltitudeSample;
import shared.onyx.lang.StringTable;

@RunWith(AppTestRunner.class)
public class NmsMessageTest {
	@Before
	public void phone() {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
	}

	@After
	public void quit() {
		AppHarness.stop();
		DeviceGps.stopService();
	}

	private static void openMessages(AppHarness h) {
		h.click(StringTable.menuTitle);
		h.click("NMS");
		h.click(StringTable.menuNmsStart);
	}

	/** Main menu -> NMS: write a template, send it from the menu, receive one, show it on the map, delete. */
	@Test
	public void writesSendsReceivesShowsAndDeletesMessages() throws Exception {
		AppHarness h = TrackFixtures.startWithMap();
		DeviceGps gps = new DeviceGps(h);
		h.app.connectGps();
		assertTrue(gps.startService());
		gps.satellites(5);
		File nms = new File(AppContext.getInstance().getDirectory("nms"));
		SmsSender.getInstance().getOutbox().clear();

		openMessages(h);
		h.click(StringTable.menuTitle);
		h.click(StringTable.composeLabel);
		h.click(StringTable.withExtraInfo); // with extras: a template the NMS page offers
		h.type(StringTable.message, "Hütte erreicht; Lager 2");
		h.type(StringTable.phoneNumber, "+43-660-1234");
		h.click(StringTable.ok);
		assertTrue(h.shows("+43-660-1234"));
		assertEquals(1, nms.list().length);

		// the template's entry on the NMS page sends it with the current position
		h.back();
		gps.fix(47.4, 13.0, 600, 7);
		h.click(StringTable.menuTitle);
		h.click("NMS");
		h.click("+43-660-1234");
		assertEquals(1, SmsSender.getInstance().getOutbox().size());
		SmsSender.Sent sent = SmsSender.getInstance().getOutbox().get(0);
		assertEquals("+43-660-1234", sent.address);
		NmsMessage out = new NmsMessage(new String(sent.message.getData(), "UTF-8"));
		assertEquals("Hütte erreicht; Lager 2", out.getMessage()); // the text keeps its separator
		assertEquals(47.4, out.getLocation().getLatitude(), 1e-4);
		// sent again at another fix: the template goes again, with the new position
		gps.fix(47.6, 13.0, 600, 7);
		h.click("+43-660-1234");
		sent = SmsSender.getInstance().getOutbox().get(1);
		assertEquals(47.6, new NmsMessage(new String(sent.message.getData(), "UTF-8")).getLocation().getLatitude(), 1e-3);

		// after stop and start, a message arrives while the list is shown; tapping it shows its position on the map
		h.click(StringTable.menuNmsStop);
		h.click(StringTable.menuNmsStart);
		SmsSender.getInstance().deliver("00436601234", Message.wrap(Message.NMS, "t=1;loc=47.5,13.1;msg=Bin am Gipfel;".getBytes("UTF-8")));
		h.click("00436601234");
		assertTrue(AppHarness.screen() == fendelor.dialogs.App.getInstance().mainScreen);
		AltitudeSample centre = AppContext.getInstance().getMapController().getLocation();
		assertEquals(47.5, centre.getLatitude(), 1e-6);
		assertEquals(13.1, centre.getLongitude(), 1e-6);

		// templates are listed first: delete the selected one
		openMessages(h);
		h.click(StringTable.menuTitle);
		h.click(StringTable.deleteLabel);
		assertEquals(1, nms.list().length);
		assertTrue(new NmsMessage(new String(java.nio.file.Files.readAllBytes(nms.listFiles()[0].toPath()), "UTF-8")).getLocation() != null);

		// a position without a text is kept and listed too
		SmsSender.getInstance().deliver("00436605678", Message.wrap(Message.NMS, "t=1;loc=47.6,13.2;".getBytes("UTF-8")));
		assertTrue(h.shows("00436605678"));
		assertEquals(2, nms.list().length);
	}

	/** The message text format: templates keep receiver and extras, sent ones only type, position and text. */
	@Test
	public void messageTextFormat() throws Exception {
		NmsMessage template = new NmsMessage(1 | 0x200, "Anna", "00436601234", "Treffpunkt", null);
		template.channels = new String[] {"Hütte", "", "12 Uhr"};
		NmsMessage read = new NmsMessage(template.toString());
		assertTrue(read.isTemplate() && read.hasExtras());
		assertEquals("Anna", read.getName());
		assertEquals("00436601234", read.getAddress());
		assertEquals("Treffpunkt", read.getMessage());
		assertEquals(Arrays.asList("Hütte", "", "12 Uhr"), Arrays.asList(read.channels));

		NmsMessage sent = new NmsMessage(1, "Anna", "00436601234", "Bin\nam Gipfel", new AltitudeSample(47.123456, 13.654321, 0));
		String text = sent.serialize(false, false);
		assertEquals(-1, text.indexOf("Anna"));
		read = NmsMessage.parse(text, "+4366099");
		assertEquals("Bin am Gipfel", read.getMessage());
		assertEquals("+4366099", read.getAddress()); // no address in the text: the sender's
		assertFalse(read.isTemplate());
		assertEquals(47.123456, read.getLocation().getLatitude(), 1 / 3600.0); // seconds
		NmsMessage sos = new NmsMessage(1 | 4, null, "112", "Hilfe", sent.getLocation()); // precise position
		read = NmsMessage.parse(sos.serialize(false, false), null);
		assertEquals(47.123456, read.getLocation().getLatitude(), 1e-5);
		assertEquals(13.654321, read.getLocation().getLongitude(), 1e-5);
		try {
			NmsMessage.parse("t=x;msg=a;", null);
			fail("a type that is no number");
		} catch (NumberFormatException e) {
		}
	}
}
