/*
 * Represents one position fix and can parse it from a text line of semicolon-separated key=value
 * pairs that follows a "LOC" marker. toString writes the same keys joined by semicolons, but
 * without the marker. TrackLoader builds one of these per text line. RouteProgress fills
 * distanceAlongRoute, which parsing never sets.
 */
package javax.microedition.location;

import shared.onyx.app.Log;
import java.util.StringTokenizer;
import shared.onyx.geo.AltitudeSample;

public class LocationFix {

    public AltitudeSample position = new AltitudeSample(true);
    public float accuracy;
    public float verticalAccuracy;
    public float course;
    public float speed;
    public int satellites;
    public int state;

    /**
     * Cumulative distance from the first fix of a track, in the units of
     * AltitudeSample.distanceTo; it stays 0 unless RouteProgress fills it.
     */
    public double distanceAlongRoute;

    public LocationFix() {

    }

    public LocationFix(String data) {
        int p = data.indexOf("LOC");
        if (p != -1) {
            // Skips the three marker characters plus one separator, so for "LOC lat=47.1;lon=13.0"
            // parsing starts at "lat=47.1". Without a marker every field keeps its default.
            p += 4;
            data = data.substring(p);

            StringTokenizer tokens = new StringTokenizer(data, ";");

            try {
                while (tokens.hasMoreTokens()) {
                    String token = tokens.nextToken().trim();
                    // Tokens without "=" are skipped. Keys are matched by prefix, so "latitude=47"
                    // also sets latitude, and unknown keys are ignored.
                    p = token.indexOf("=");
                    if (p != -1) {
                        p++;
                        String v = token.substring(p);

                        if (token.startsWith("lat"))
                           position.setLatitude(Double.parseDouble(v));
                        else if (token.startsWith("lon"))
                           position.setLongitude(Double.parseDouble(v));
                        else if (token.startsWith("alt"))
                           position.setAltitude(Float.parseFloat(v));
                        else if (token.startsWith("accuracy"))
                           this.accuracy = Float.parseFloat(v);
                        else if (token.startsWith("course"))
                           this.course = Float.parseFloat(v);
                        else if (token.startsWith("speed"))
                           this.speed = Float.parseFloat(v);
                        else if (token.startsWith("satellites"))
                           this.satellites = Integer.parseInt(v);
                        else if (token.startsWith("state"))
                           this.state = Integer.parseInt(v);
                        else if (token.startsWith("vertical_accuracy"))
                           this.verticalAccuracy = Float.parseFloat(v);

                    }
                }
            } catch (Exception e) {
                // A malformed number ends parsing at that token. Fields parsed before it keep
                // their values, later ones stay at defaults, and the failure is only logged.
                Log.error("Location Read Error " + e);
            }
        }
    }

    public double distanceTo(LocationFix d) {
        return position.distanceTo(d.position);
    }

    public String toString() {
        return "lat=" + position.getLatitude() 
            + ";lon=" + position.getLongitude()
            + ";alt=" + position.getAltitude()
            + ";accuracy="+accuracy
            + ";course=" + course
            + ";speed=" + speed
            + ";satellites=" + satellites
            + ";state=" + state
            + ";vertical_accuracy=" + verticalAccuracy;
    }
}
