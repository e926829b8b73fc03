/*
 * Extends an Android Location with a fixed flag, an optional pressure-based altitude correction
 * and an altitude mode, exposed through the location API accessors. Constructors copy a location
 * and may replace its extras, from which the satellite count is parsed.
 */
package javax.microedition.location;

import android.location.Location;
import android.os.Bundle;

/**
 * Location derived class that also returns the coordinates together with accuracy data.
 */
public class TrackedLocation extends Location implements javax.microedition.location.Location {
    Integer altitudeCorrection;
    int altitudeMode;
    boolean fixed;

    public long getFixTime() {
        return getTime();
    }

    public AccuracyCoordinates getCoordinates() {
        // Horizontal and vertical accuracy both take the single Android accuracy value; the
        // coordinates are narrowed from double to float.
        return new AccuracyCoordinates((float)getLatitude(), (float)getLongitude(), (float)getAltitude(), getAccuracy(), getAccuracy());
    }

    @Override
    public float getSpeed() {
        return super.getSpeed();
    }

    public float getHeading() {
        return super.getBearing();
    }

    public void setAltitudeMode(int value) {
        altitudeMode = value;
    }

    public int getAltitudeMode() {
        // The cast truncates, so any altitude strictly between -1 and 1, such as 0.7 or -0.4,
        // returns 131072 instead of the stored mode.
        double altitude = getAltitude();
        //GPS altitude might not be available so it's 0
        if ((int)altitude == 0) {
            return 131072;
        }
        return altitudeMode;
    }

    /**
     * The value is read as a string and then parsed, so an int 7 and a string "7" both give 7. A
     * missing key or an unparsable value gives -1.
     */
    public int getSatelliteCount() {
        try {
            String n = getExtraAsString("satellites");
            if (n != null) {
                return Integer.parseInt(n);
            }
        } catch (Exception e) {
        }
        return -1;
    }

    public String getExtraAsString(String key) {
        Bundle b = super.getExtras();
        if (b != null) {
            // Any stored value type is converted with toString.
            Object v = b.get(key);
            if (v != null) {
                return v.toString();
            }
        }
        return null;
    }

    public Integer getAltitudeCorrection() {
        return altitudeCorrection;
    }

    public void setAltitudeCorrection(Integer altitudeCorrection) {
        this.altitudeCorrection = altitudeCorrection;
    }

    public boolean isFixed() {
        return fixed;
    }

    protected TrackedLocation(Location location, boolean fixed, Bundle extras) {
        super(location);
        // Non-null extras replace those copied from the location; null keeps the copied ones.
        if (extras != null) {
            super.setExtras(extras);
        }
        this.fixed = fixed;
    }

    protected TrackedLocation(Location location, boolean fixed) {
        this(location, fixed, null);
    }
}
