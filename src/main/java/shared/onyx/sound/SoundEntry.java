package shared.onyx.sound;

import javax.microedition.midlet.MIDlet;

import core.device.Device;
import shared.onyx.platform.AudioService;

/**
 * One configurable sound (e.g. the GPS-fix cue): its file (empty = the device tone), the
 * alternative output and the on/off switch.
 */
public class SoundEntry {
	public final String id;
	public final String name;
	public final SoundFile defaultSound;
	public String path;
	public boolean useAlternative;
	public boolean enabled = true;

	public SoundEntry(String id, String name, String defaultPath) {
		this.id = id;
		this.name = name;
		this.defaultSound = new SoundFile(defaultPath);
		this.path = defaultSound.getPath();
	}

	public void play() {
		if (!enabled)
			return;
		AudioService audio = Device.getInstance().getAudio();
		if (path == null || path.length() == 0)
			MIDlet.playBeep();
		else if (audio != null)
			audio.play(path, useAlternative); // a missing file ("Keine") stays silent
	}

	public void stop() {
		AudioService audio = Device.getInstance().getAudio();
		if (audio != null)
			audio.stop();
	}
}
