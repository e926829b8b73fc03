package javax.microedition.ui;

/** A displayable that relayouts itself when the screen orientation changes. */
public interface OrientationListener {
	/** The orientation changed. */
	void onOrientationChanged();
}
