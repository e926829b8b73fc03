package fendelor.audio.cues;

import shared.onyx.sound.SoundEntry;

import fendelor.sound.SoundSettings;

/**
 * The sound cues played when the GPS gets or loses its fix, as set in the sound settings.
 */
public class SoundCues {
	public static final SoundEntry fixGained = SoundSettings.current.get("fixGained");
	public static final SoundEntry fixLost = SoundSettings.current.get("fixLost");
}
