package fendelor.media;

import core.device.Device;
import shared.onyx.platform.AudioService;

/**
 * The sound being played (the device's audio service holds one player); release stops it and
 * frees the player, for the app's shutdown.
 */
public class SoundCache {
	public static void release() {
		AudioService audio = Device.getInstance().getAudio();
		if (audio != null) {
			audio.stop();
		}
	}
}
