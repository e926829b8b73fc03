/*
 * Replays a track as a moving position at a fixed speed. The constructor stores each fix's
 * cumulative distance. Each getFix turns the whole seconds since the first call or the last reset
 * into a distance, finds the segment covering that distance and interpolates between its ends.
 * Once the distance passes the last fix, replay restarts at the first point.
 */
package javax.microedition.location;

import shared.onyx.app.StringList;

public class RouteProgress {
    private double speedMps;
    private long startTime;
    private StringList<LocationFix> track;
    private int segmentIndex;

    public RouteProgress(double speedKmh, StringList<LocationFix> track) {
        // Converts km/h to m/s; 36 km/h becomes 10 m/s.
        this.speedMps = speedKmh / 3.6d;
        this.track = track;

        // The fixes in the passed list are changed in place. The first fix is not written, so it
        // keeps whatever distance it already had, 0 by default.
        double datr = 0;
        for (int i = 1; i < track.size(); i++) {
            datr += track.getItem(i).distanceTo(track.getItem(i-1));
            track.getItem(i).distanceAlongRoute = datr;
        }
    }

    public LocationFix getFix() {
        if (startTime == 0) {
            reset();
        }
        LocationFix f = interpolateFix();
        // Null means the distance passed the track end, so replay restarts. The retry can still be
        // null when no fix lies beyond distance 0, as with a one-point track or one whose points
        // all coincide.
        if (f == null) {
            reset();
            f = interpolateFix();
        }
        return f;
    }

    private LocationFix interpolateFix() {
        float prog = computeProgress();
        if (prog < 0) {
            return null;
        } else {
            // The integer part selects the start fix and the fraction the position between it and
            // the next one; 1.4 interpolates 40% of the way from fix 1 to fix 2.
            int idx = (int)prog;
            prog -= idx;
            LocationFix f1 = track.getItem(idx);
            LocationFix f2 = track.getItem(idx+1);
            return applySpeed(TrackLoader.interpolate(f1, f2, prog));
        }
    }

    private LocationFix applySpeed(LocationFix f) {
        // A negative speed, as set by TrackLoader for .trk points, is replaced by the replay
        // speed.
        if (f.speed < 0)
            f.speed = (float)speedMps;
        return f;
    }

    // distances are truncated to whole meters
    private float computeProgress() {
        long delta = System.currentTimeMillis() - startTime;
        // Elapsed time is truncated to whole seconds, so 2.9 s counts as 2 s.
        delta /= 1000l;
        double dist = (int)(delta * speedMps);
        int idx = findSegment(dist);
        if (idx < 0) {
            return -1;
        } else {
            segmentIndex = idx;
            System.out.println(" idx " + idx);
            // Example with fixes at 0, 100 and 250 at 10 m/s: after 17 s dist is 170 and the
            // segment is 2, so p = 1 + 70/150 ≈ 1.47. Index 0 is never returned because the first
            // fix's distance is 0.
            float p = (idx-1) + (float)((int)(dist - track.getItem(idx-1).distanceAlongRoute) 
                                        / (track.getItem(idx).distanceAlongRoute - track.getItem(idx-1).distanceAlongRoute));
            System.out.println(" progress: " + p + " / " + idx + " dist:" + (track.getItem(idx).distanceAlongRoute - track.getItem(idx-1).distanceAlongRoute));
            return p;
        }
    }

    private void reset() {
        System.out.println("**** Reset");
        segmentIndex = 0;
        startTime = System.currentTimeMillis();
    }

    private int findSegment(double searchedLocation) {
        // The search starts at the cached segment, since distance only grows until reset sets it
        // back to 0.
        for (int i = segmentIndex; i < track.size(); i++) {
            LocationFix f = track.getItem(i);
            if (f.distanceAlongRoute > searchedLocation)
                return i;
        }
        return -1;
    }
}
