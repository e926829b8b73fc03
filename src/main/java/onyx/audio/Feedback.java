package onyx.audio;

import javax.microedition.midlet.MIDlet;

/** Feedback for a touch on a control: the system click sound. */
public class Feedback {
	public static void click() {
		MIDlet.playClickSound();
	}
}
