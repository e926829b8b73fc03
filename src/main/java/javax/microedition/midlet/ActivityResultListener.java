package javax.microedition.midlet;

import android.content.Intent;

/** One-shot listener for an activity result (see MIDlet.setActivityResultListener). */
public interface ActivityResultListener {
	void onActivityResult(int requestCode, int resultCode, Intent data);
}
