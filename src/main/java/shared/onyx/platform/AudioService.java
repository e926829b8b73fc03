package shared.onyx.platform;

import java.io.File;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioAttributes;
import android.media.MediaPlayer;

import javax.microedition.midlet.MIDlet;

import shared.onyx.app.Log;
import shared.onyx.data.FileUtils;

/**
 * The device's audio for the app: plays sound files through Android's MediaPlayer and records
 * through MediaRecorder (Robolectric shadows both in tests). The "alternative" output is the alarm
 * stream instead of the media stream.
 */
public class AudioService {
	private MediaPlayer player;

	/** A microphone and the permission to record (granted in the system settings). */
	public boolean canRecord() {
		Context c = MIDlet.getActivityContext();
		return c != null && c.getPackageManager().hasSystemFeature(PackageManager.FEATURE_MICROPHONE)
				&& c.checkSelfPermission(android.Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
	}

	public boolean canPickFiles() {
		return true;
	}

	public boolean supportsAlternative() {
		return true;
	}

	public String getRecordingExtension() {
		return "m4a";
	}

	/** A recorder writing to path, or null when the device cannot record. */
	public SoundRecorder createRecorder(String path) {
		if (!canRecord())
			return null;
		File file = FileUtils.toFile(path);
		file.getParentFile().mkdirs();
		return new SoundRecorder(file.getPath());
	}

	/** Starts playing the file; false when it does not exist or cannot be played. */
	public synchronized boolean play(String path, boolean alternative) {
		stop();
		File file = FileUtils.toFile(path);
		if (!file.isFile())
			return false;
		MediaPlayer mp = new MediaPlayer();
		try {
			mp.setAudioAttributes(new AudioAttributes.Builder()
					.setUsage(alternative ? AudioAttributes.USAGE_ALARM : AudioAttributes.USAGE_MEDIA).build());
			mp.setDataSource(file.getPath());
			mp.prepare();
			mp.start();
			player = mp;
			return true;
		} catch (Exception e) {
			Log.logError("AudioService.play " + path + ": " + e);
			mp.release();
			return false;
		}
	}

	public synchronized void stop() {
		if (player != null) {
			try {
				player.stop();
			} catch (IllegalStateException e) {
			}
			player.release();
			player = null;
		}
	}
}
