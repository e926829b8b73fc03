/*
 * Holds a latitude, longitude and altitude, through the Coordinates superclass, together with
 * horizontal and vertical accuracy values that are kept non-negative. The constructor skips a
 * negative accuracy, so that accuracy stays at its default of 0. The public setters instead throw
 * IllegalArgumentException for any negative value.
 */
package javax.microedition.location;

/**
 * Coordinates together with accuracy.
 */
public class AccuracyCoordinates extends Coordinates implements QualifiedCoordinates {
    private float horizontalAccuracy;
    private float verticalAccuracy;

    public AccuracyCoordinates(float latitude, float longitude, float altitude,
            float horizontalAccuracy, float verticalAccuracy) {
        super(latitude, longitude, altitude);
        // Example: (10, 20, 300, 5, -1) stores a horizontal accuracy of 5 and leaves the vertical
        // accuracy at 0.
        if (horizontalAccuracy >= 0) {
            setHorizontalAccuracy(horizontalAccuracy);
        }
        if (verticalAccuracy >= 0) {
            setVerticalAccuracy(verticalAccuracy);
        }
    }

    public float getHorizontalAccuracy() {
        return horizontalAccuracy;
    }

    public float getVerticalAccuracy() {
        return verticalAccuracy;
    }

    public void setHorizontalAccuracy(float horizontalAccuracy) {
        if (horizontalAccuracy < 0) {
            throw new IllegalArgumentException(
                    "Horizontal accuracy has to be larger than 0, it was set to: "
                            + horizontalAccuracy);
        } else {
            this.horizontalAccuracy = horizontalAccuracy;
        }
    }

    public void setVerticalAccuracy(float verticalAccuracy) {
        if (verticalAccuracy < 0) {
            throw new IllegalArgumentException(
                    "Vertical accuracy has to be larger than 0, it was set to: "
                            + verticalAccuracy);
        } else {
            this.verticalAccuracy = verticalAccuracy;
        }
    }
}
