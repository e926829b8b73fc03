package javax.microedition.midlet;

import android.content.Intent;

/** One-shot listener for an activity result (see MIDlet.setActivityResultListener). */
public interface a_2 {
	void a(int requestCode, int resultCode, Intent data);
}
