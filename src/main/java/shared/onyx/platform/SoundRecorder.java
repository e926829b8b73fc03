/*
 * Records from the microphone into an MPEG-4 file with AAC audio at the given path. start creates
 * and starts the recorder, stop ends the recording, and release frees the recorder.
 */
package shared.onyx.platform;

import java.io.IOException;

import android.media.MediaRecorder;

/** The microphone recorder: Android's MediaRecorder writing AAC into one file. */
public class SoundRecorder {
	private final String path;
	private MediaRecorder recorder;

	SoundRecorder(String path) {
		this.path = path;
	}

	public void start() {
		MediaRecorder r = new MediaRecorder();
		r.setAudioSource(MediaRecorder.AudioSource.MIC);
		r.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		r.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		r.setOutputFile(path);
		try {
			// If prepare fails, the recorder is released and the error is rethrown unchecked.
			r.prepare();
		} catch (IOException e) {
			r.release();
			throw new RuntimeException(e);
		}
		r.start();
		recorder = r;
	}

	public void stop() {
		if (recorder != null)
			recorder.stop();
	}

	public void release() {
		if (recorder != null)
			recorder.release();
		recorder = null;
	}
}
