package shared.onyx.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import android.content.Intent;

import fendelor.apps.navBrowser.AppHarness;
import fendelor.apps.navBrowser.AppTestRunner;
import fendelor.rating.Settings;

@RunWith(AppTestRunner.class)
public class LogTest {

	@After
	public void quit() {
		AppHarness.stop();
		Log.close(true);
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}

	@Test
	public void logsToFilesShowsHintsAndMailsTheReport() throws Exception {
		final AppHarness h = AppHarness.start();
		final File root = new File(h.app.getDataPath("app"));
		Log.error("Karte defekt", new java.io.IOException("Prüfsumme"));
		assertTrue(read(new File(root, "navlog.txt")).contains("Karte defekt"));

		// the NMEA log follows its setting
		Settings.getInstance().set("Nmea Log", "true");
		assertTrue(h.waitFor(new AppHarness.Condition() {
			public boolean met() {
				return Log.isNmeaLogActive();
			}
		}));
		Log.writeNmea("$GPGGA,120000,4730.000,N,01306.000,E,1,07,1.0,500,M,,,,");
		assertTrue(read(new File(root, "nmea.txt")).contains("$GPGGA,120000"));

		// a hint shows without its debug part, the log keeps it
		Log.logHint("Datei fehlt (class x.Y) - bitte prüfen");
		assertTrue(h.texts().toString(), h.shows("Datei fehlt - bitte prüfen"));
		assertTrue(read(new File(root, "navlog.txt")).contains("Datei fehlt (class x.Y)"));

		Log.sendErrorReport("Lizenz A", "Fehler B", "Info C");
		assertTrue(h.waitFor(new AppHarness.Condition() {
			public boolean met() {
				return shadowOf(h.app).peekNextStartedActivity() != null;
			}
		}));
		Intent mail = shadowOf(h.app).getNextStartedActivity();
		assertTrue(mail.getAction().startsWith(Intent.ACTION_SEND));
		String body = mail.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(body, body.contains("Lizenz A") && body.contains("Fehler BInfo C") && body.contains("Karte defekt"));
		String attached = String.valueOf(mail.getExtras().get(Intent.EXTRA_STREAM));
		assertTrue(attached, attached.contains("nmea.txt"));
	}

	@Test
	public void rotatesTheLogAndBuffersEarlyMessages() throws Exception {
		Log.close(true);
		Log.log("vor dem Start");
		File dir = Files.createTempDirectory("log").toFile();
		File log = new File(dir, "navlog.txt");
		Log.setLogFile(log.getPath());
		assertTrue(read(log).contains("vor dem Start"));

		// a log over 4096000 bytes moves to navlog.bak (replacing the last one) on the next write
		for (int round = 1; round <= 2; round++) {
			Log.close(false);
			RandomAccessFile big = new RandomAccessFile(log, "rw");
			big.setLength(4096001);
			big.close();
			Log.log("Runde " + round);
			assertEquals(4096001, new File(dir, "navlog.bak").length());
			assertTrue(read(log).startsWith("Runde " + round));
		}

		// closing the files starts buffering again
		Log.close(true);
		Log.log("nach dem Ende");
		assertFalse(read(log).contains("nach dem Ende"));
	}
}
