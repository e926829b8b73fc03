package fendelor.g.recording;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.location.DeviceGps;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import fendelor.apps.common.AppContext;
import fendelor.apps.navBrowser.AppHarness;
import fendelor.apps.navBrowser.AppTestRunner;
import shared.onyx.lang.StringTable;
import shared.onyx.track.Track;

@RunWith(AppTestRunner.class)
public class TrackRecorderScreenTest {
	@After
	public void quit() {
		AppHarness.stop();
		DeviceGps.stopService();
	}

	/** Main menu -> TRACK -> Tracks -> Aufzeichnung: pending points, start with a name, pause, resume, stop. */
	@Test
	public void recordsThroughTheRecorderScreen() throws Exception {
		AppHarness h = AppHarness.start();
		DeviceGps gps = new DeviceGps(h);
		h.app.connectGps();
		assertTrue(gps.startService());
		// before a recording the positions go to the pending track, which the recording takes over
		gps.satellites(5);
		gps.fix(47.5, 13.1, 500, 7);
		gps.fix(47.5002, 13.1, 500, 7);
		Track pending = h.app.getPendingTrack();

		h.click(StringTable.menuTitle);
		h.click("TRACK");
		h.click(StringTable.menuTrack);
		h.click(StringTable.TRACK_RECORDER_TITLE);
		h.click(StringTable.ok);
		assertTrue(AppHarness.screen() instanceof TrackRecorderScreen);
		h.type(StringTable.TRACK_LIST, "Morgen/runde");
		h.click(StringTable.START_RECORDING);
		assertEquals(2, h.app.getRecordingState());
		gps.fix(47.5004, 13.1, 500, 7);
		gps.fix(47.5006, 13.1, 500, 7);
		h.click(StringTable.PAUSE_RECORDING);
		assertEquals(3, h.app.getRecordingState());
		gps.fix(47.6, 13.1, 500, 7); // not recorded while paused
		h.click(StringTable.CONTINUE_RECORDING);
		gps.fix(47.5008, 13.1, 500, 7);
		h.click(StringTable.STOP_RECORDING);
		assertEquals(1, h.app.getRecordingState());
		assertEquals(2, pending.getSize()); // taken over: it collects no more

		// the finished track is saved in the tracks folder and stays open on the map
		Track saved = h.app.getOpenedTrack();
		String file = saved.getFileName();
		assertTrue(file, file.startsWith(AppContext.getInstance().getDirectory("tracks") + "Morgen_runde") && file.endsWith(".trk"));
		assertEquals(5, saved.getSize());
		for (int i = 0; i < 5; i++)
			assertEquals(47.5 + i * 0.0002, saved.getPoint(i).getLatitude(), 1e-5);
	}
}
