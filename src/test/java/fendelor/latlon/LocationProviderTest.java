/*
 * Checks how the JSR-179 location source prepares fixes for GpsManager: altitude correction, tones
 * on gaining and losing a fix, resting in the background, NMEA data carried into later fixes, and
 * losing the fix after repeated unreadable data. Further tests check replaying a gps.txt from the
 * app folder instead of the receiver, and the notice shown when the receiver is switched off. Each
 * test starts the harness and the simulated DeviceGps, and quit stops both.
 */
package fendelor.latlon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileWriter;

import javax.microedition.location.DeviceGps;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToneGenerator;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import fendelor.apps.navBrowser.AppHarness;
import fendelor.apps.navBrowser.AppTestRunner;
import fendelor.location.GpsManager;
import fendelor.rating.Settings;
import shared.onyx.geo.LocationFix;
import shared.onyx.lang.StringTable;

@RunWith(AppTestRunner.class)
public class LocationProviderTest {

	@After
	public void quit() {
		AppHarness.stop();
		DeviceGps.stopService();
	}

	@Test
	public void fixesAreCorrectedAndCuedAndTheGpsRestsInTheBackground() {
		AppHarness h = AppHarness.start();
		// An adjustment of 12 raises each fix's altitude, so 500 becomes 512. A filter of 0 lets
		// every altitude through unsmoothed.
		Settings.getInstance().set("alt_adjustment", "12");
		Settings.getInstance().set("alt_filter", "0");
		Settings.getInstance().set("gps deactivate background", "true");
		DeviceGps gps = new DeviceGps(h);
		h.app.connectGps();
		assertTrue(gps.startService());
		// Provider type 2 is the receiver source. The file replay below reports 3.
		assertEquals(2, LocationProvider.getProviderType()); // the JSR-179 source (Jsr179LocationProvider)
		GpsManager gm = GpsManager.getInstance();

		// the tone generator is built in the background at start-up; cues beep once it is there
		assertTrue(h.waitFor(new AppHarness.Condition() {
			public boolean met() {
				return javax.microedition.midlet.MIDlet.playBeep();
			}
		}));
		// Tones already played are counted first, so the later checks count only the cues caused
		// by these fixes.
		int tones = ShadowToneGenerator.getPlayedTones().size();
		gps.satellites(5);
		gps.fix(47.5, 13.1, 500, 7);
		assertEquals(1, gm.getState());
		assertEquals(512f, gm.getLastFix().getCoordinate().getAltitude(), 0.01f);
		assertEquals(tones + 1, ShadowToneGenerator.getPlayedTones().size()); // fix gained
		gps.satellites(0);
		// No satellites loses the fix: the state falls back to 2 and a second tone plays.
		assertEquals(2, gm.getState());
		assertEquals(tones + 2, ShadowToneGenerator.getPlayedTones().size()); // fix lost
		gps.satellites(5);
		gps.fix(47.501, 13.1, 505, 7);
		assertEquals(1, gm.getState());

		// to the background with a fix and nothing recorded: the GPS rests, and runs again on return
		h.controller.pause();
		// settle lets the pause handling run before the state is checked. With gps deactivate
		// background set, the GPS rests in state 3.
		h.settle();
		assertEquals(3, gm.getState());
		h.controller.resume();
		// The next fix is sent only once the service runs again and a listener is registered, or
		// it would be lost.
		assertTrue(h.waitFor(DeviceGps.state(2)));
		assertTrue(gps.awaitListening());
		gps.fix(47.502, 13.1, 505, 7);
		assertEquals(1, gm.getState());

		// a fix's NMEA data goes on into the next fixes, which are corrected as well
		Location l = gps.location(LocationManager.GPS_PROVIDER, 47.503, 13.1, 505, 7);
		// The GGA sentence reports 8 satellites and 512.0 m. The resulting altitude is 505 + 12 =
		// 517, so the altitude comes from the Location and only the satellite count from the NMEA
		// data.
		l.getExtras().putString(NMEA, "$GPGGA,120000.00,4730.000,N,01306.000,E,1,08,0.9,512.0,M,47.0,M,,*6F");
		gps.fix(l);
		LocationFix first = gm.getLastFix();
		assertEquals(8, first.getSatelliteCount());
		assertEquals(517f, first.getCoordinate().getAltitude(), 0.01f);
		gps.fix(47.504, 13.1, 510, 7);
		assertEquals(8, gm.getLastFix().getSatelliteCount());
		// This fix has no NMEA of its own, but it still reports 8 satellites. Its altitude is 510
		// + 12 = 522.
		assertEquals(522f, gm.getLastFix().getCoordinate().getAltitude(), 0.01f);
		// first still holds its own latitude, so the later fix did not change it.
		assertEquals(47.503, first.getCoordinate().getLatitude(), 1e-5);
		// NMEA data that cannot be read counts as a missing fix: the eleventh in a row loses it
		for (int i = 0; i < 11; i++) {
			// Each location moves by 0.001 degrees, so every one is a new position carrying the
			// same unreadable sentence.
			l = gps.location(LocationManager.GPS_PROVIDER, 47.505 + i * 0.001, 13.1, 505, 7);
			l.getExtras().putString(NMEA, "$G,120001.00");
			gps.fix(l);
		}
		// After eleven unreadable fixes in a row, the last fix is gone.
		assertNull(gm.getLastFix());
	}

	/**
	 * Key of the Location extra that holds a fix's NMEA sentences.
	 */
	private static final String NMEA = "application/X-jsr179-location-nmea";

	@Test
	public void aGpsTxtInTheAppFolderIsReplayedInsteadOfTheReceiver() throws Exception {
		AppHarness h = AppHarness.start();
		// The file has to exist before connectGps, because the source is chosen when connecting.
		FileWriter w = new FileWriter(new File(h.app.getDataPath("app"), "gps.txt"));
		// a sentence with a wrong checksum is left out
		w.write("$GPGGA,115959.00,4800.000,N,01400.000,E,1,08,0.9,600.0,M,47.0,M,,*00\n"
				+ "$GPGGA,120000.00,4730.000,N,01306.000,E,1,08,0.9,512.0,M,47.0,M,,*6F\n"
				+ "$GPRMC,120000.00,A,4730.000,N,01306.000,E,010.0,090.0,010124,,,A*57\n"
				+ "$GPGGA,120001.00,4730.010,N,01306.010,E,1,08,0.9,513.0,M,47.0,M,,*6F\n"
				+ "$GPRMC,120001.00,A,4730.010,N,01306.010,E,010.0,090.0,010124,,,A*56\n");
		w.close();
		h.app.connectGps();
		final GpsManager gm = GpsManager.getInstance();
		assertTrue(h.waitFor(new AppHarness.Condition() {
			public boolean met() {
				return gm.getState() == 1 && gm.getLastFix() != null;
			}
		}));
		assertEquals(3, LocationProvider.getProviderType());
		// 4730.000 N and 01306.000 E give 47.5 and 13.1. The first sentence at 48.0 and 14.0 has a
		// wrong checksum and is skipped.
		assertEquals(47.5, gm.getLastFix().getCoordinate().getLatitude(), 0.001);
		assertEquals(13.1, gm.getLastFix().getCoordinate().getLongitude(), 0.001);
		assertEquals(8, gm.getLastFix().getSatelliteCount());
		// 10 knots × 1852 m / 3600 s ≈ 5.14 m/s.
		assertEquals(10 * 1852 / 3600f, gm.getLastFix().getSpeed(), 0.01f); // 10 knots
		// No service was started, so the replay ran without the receiver.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() == null);
		h.app.disconnectGps();
		assertTrue(h.waitFor(DeviceGps.state(3)));
		// without the file, the next connect takes the receiver again
		assertTrue(new File(h.app.getDataPath("app"), "gps.txt").delete());
		h.app.connectGps();
		assertTrue(new DeviceGps(h).startService());
		assertEquals(2, LocationProvider.getProviderType());
	}

	@Test
	public void aSwitchedOffReceiverIsReported() {
		AppHarness h = AppHarness.start();
		DeviceGps gps = new DeviceGps(h);
		// The GPS provider is switched off in the shadowed LocationManager before connecting.
		shadowOf(gps.manager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		h.app.connectGps();
		assertTrue(gps.startService());
		h.settle();
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		boolean warned = false;
		// Every notification is scanned. Once the warning text is found, |= keeps warned true.
		for (Notification n : shadowOf(nm).getAllNotifications())
			warned |= StringTable.gpsDisabledWarning.equals(n.extras.getString(Notification.EXTRA_TEXT));
		assertTrue(warned);
		// The provider then reports the name of the disabled provider.
		assertEquals(StringTable.locationProviderDisabledName, GpsManager.getInstance().getProvider().getName());
	}
}
