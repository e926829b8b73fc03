/*
 * Shares the latest heading, pitch and roll through static state. Each constructor registers its
 * new object as the instance that getInstance returns. The flags noSensorData and sensorActive are
 * static, so every object sees the same values.
 */
package javax.microedition.location;

/**
 * Data class for external orientation sensor observers.
 */
public class OrientationState {
    public static OrientationState getInstance() {
        // With no instance yet, the new object stores itself through its constructor, so later
        // calls return that same object.
        return instance != null ? instance : new OrientationState();
    }

    public float getAzimuth() {
        return azimuth;
    }

    public boolean isSensorActive() {
        return sensorActive;
    }

    public OrientationState() {
        OrientationState.instance = this;
        noSensorData = false;
        sensorActive = false;
    }

    public OrientationState(float azimuth, boolean sensorActive, float pitch, float roll) {
        OrientationState.instance = this;
        noSensorData = false;
        OrientationState.sensorActive = false;

        // All-zero readings with an inactive sensor count as the absence of external orientation
        // data.
        if (azimuth == 0 && !sensorActive && pitch == 0 && roll == 0) {
            noSensorData = true;
        }

        this.azimuth = azimuth;
        this.pitch = pitch;
        this.roll = roll;
    }

    static boolean noSensorData;
    static boolean sensorActive;
    static OrientationState instance;
    float azimuth, pitch, roll;
}
