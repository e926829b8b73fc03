package javax.microedition.location;

/**
 * JSR-179 Orientation: OrientationState under its standard name. getInstance() is getOrientation(),
 * the shared state the sensors update.
 */
public class Orientation extends OrientationState {

	public Orientation(float azimuth, boolean magnetic, float pitch, float roll) {
		super(azimuth, magnetic, pitch, roll);
	}

}
