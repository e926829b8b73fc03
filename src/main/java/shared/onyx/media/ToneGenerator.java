package shared.onyx.media;

import android.media.AudioManager;

/** Short beeps on the system stream (alarms, cues). start() prepares the generator. */
public class ToneGenerator {
	private volatile android.media.ToneGenerator tone;

	/** Builds the generator off the calling thread; beep() does nothing until it is ready. */
	public void start() {
		if (tone != null)
			return;
		new Thread(new Runnable() {
			public void run() {
				try {
					tone = new android.media.ToneGenerator(AudioManager.STREAM_SYSTEM, 60);
				} catch (RuntimeException ex) {
					// no audio device: beeps stay silent
				}
			}
		}, "tone").start();
	}

	public void stop() {
		android.media.ToneGenerator t = tone;
		tone = null;
		if (t != null)
			t.release();
	}
}
