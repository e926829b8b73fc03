/*
 * Tests the settings page of the lost-fix sound. The microphone feature and RECORD_AUDIO are
 * granted first, so recording is offered. A dummy file is placed in the sounds folder and
 * registered with ShadowMediaPlayer, so Robolectric can play it, and a create listener keeps the
 * shadow of the newest player. The flow chooses the file and plays it, records a new sound that
 * becomes the chosen one, and resets to the device tone. After each step it checks the
 * sound.fixLost setting.
 */
package fendelor.sound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;

import shared.onyx.data.FileUtils;
import shared.onyx.lang.StringTable;

import fendelor.apps.common.AppContext;
import fendelor.apps.navBrowser.AppHarness;
import fendelor.apps.navBrowser.AppTestRunner;
import fendelor.rating.Settings;

/** Job 28: the settings of one sound: pick a file, play it, record a new one, reset to the device tone. */
@RunWith(AppTestRunner.class)
public class SoundSettingsTest {
	/**
	 * Holds the shadow of the most recently created MediaPlayer; the create listener writes it.
	 */
	private final ShadowMediaPlayer[] played = new ShadowMediaPlayer[1];

	@After
	public void quit() {
		// The create listener is static in ShadowMediaPlayer, so it is cleared to keep it from
		// reaching other tests.
		ShadowMediaPlayer.setCreateListener(null);
		AppHarness.stop();
	}

	@Test
	public void fileRecordPlayReset() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_MICROPHONE, true);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		AppHarness h = AppHarness.start();
		File sounds = FileUtils.toFile(AppContext.getInstance().getDirectory("sounds"));
		sounds.mkdirs();
		File bell = new File(sounds, "glocke.mp3");
		// The 64 zero bytes only make the file exist; playback uses the media info registered for
		// its path.
		Files.write(bell.toPath(), new byte[64]);
		// Registers the file with a duration of 500 ms and no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(bell.getPath()), new ShadowMediaPlayer.MediaInfo(500, 0));
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				played[0] = shadow;
			}
		});

		h.click(StringTable.menuTitle);
		h.click("SUCHE");
		h.click(StringTable.menuSettings);
		h.click(StringTable.SOUND);
		// the list shows each sound twice: its on/off switch, then the button to its settings
		h.click(StringTable.soundFixLost, 1);
		h.click(StringTable.chooseSoundFile);
		h.click("glocke.mp3");
		assertTrue(h.shows("glocke.mp3"));
		h.click(StringTable.playSound);
		// The newest player must have the chosen file as its source and be started.
		assertEquals(DataSource.toDataSource(bell.getPath()), played[0].getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, played[0].getState());

		h.click(StringTable.recordSound);
		// The recording dialog proposes the file name for this sound.
		assertTrue(h.shows("GpsPositionVerloren"));
		h.click(StringTable.startRecording);
		h.click(StringTable.stopRecording);
		h.back();
		assertTrue(h.shows("GpsPositionVerloren.m4a"));
		// The recording, saved with the .m4a extension, is now the chosen sound, and the setting
		// holds its path.
		assertTrue(Settings.getInstance().getString("sound.fixLost").endsWith("sounds/GpsPositionVerloren.m4a"));

		h.click(StringTable.resetSound);
		assertFalse(h.texts().contains(StringTable.resetSound));
		// After reset the reset button is hidden and the setting holds "1|0|" without any file
		// path.
		assertEquals("1|0|", Settings.getInstance().getString("sound.fixLost"));
	}
}
