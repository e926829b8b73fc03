/*
 * Builds lists of LocationFix for route replay from three sources. A null name gives a fixed list
 * of identical fixes. A name ending in ".trk", in any case, goes through Track.load; any other
 * name is read line by line as text fixes. Names missing as given are looked up in the data
 * directory and then in its "tracks" folder. interpolate makes the in-between fixes that
 * RouteProgress returns.
 */
package javax.microedition.location;

import java.io.InputStream;
import java.io.OutputStream;

import onyx.model.ModelRegistry;
import shared.onyx.app.StringList;
import shared.onyx.geo.AltitudeSample;
import shared.onyx.data.FileUtils;
import shared.onyx.io.LineReader;
import shared.onyx.track.Track;
import shared.onyx.track.TrackPoint;
import shared.onyx.track.TrackRegistry;

public final class TrackLoader {

    static public StringList<LocationFix> loadTrack(String filename) {
        if (filename == null) 
            return createStaticTrack();
        else if (filename.toLowerCase().endsWith(".trk"))
            return loadTrkFile(filename);
        else
            return loadTextTrack(filename);
    }

    static public LocationFix interpolate(LocationFix f1, LocationFix f2,
                                          float time) {
        // Position and altitude are linear in time: 0 gives f1's point and 1 gives f2's. Latitude
        // 47.0 to 47.2 at 0.25 gives 47.05. The other fields come from f1, while verticalAccuracy
        // and state stay default.
        LocationFix v = new LocationFix();
        v.position = interpolatePosition(f1.position, f2.position, time);
        v.satellites = f1.satellites;
        v.course = f1.course;
        v.speed = f1.speed;
        v.accuracy = f1.accuracy;
        return v;
    }

    private static AltitudeSample interpolatePosition(AltitudeSample p1, AltitudeSample p2, float time) {
        double lat,lon;
        lat = p1.getLatitude() + (p2.getLatitude() - p1.getLatitude()) * (double)time;
        lon = p1.getLongitude() + (p2.getLongitude() - p1.getLongitude()) * (double)time;

        return new AltitudeSample(
            lat, lon, p1.getAltitude() + (p2.getAltitude() - p1.getAltitude()) * time);
    }

    private static StringList<LocationFix> createStaticTrack() {
        StringList<LocationFix> list = new StringList<LocationFix>();
        LocationFix f = new LocationFix();
        // One fix object is added 10000 times, so every entry is the same instance and a write to
        // any entry shows in all of them.
        f.position = new AltitudeSample(47.69, 13.10,(float)400);
        f.satellites = 5;
        f.course = 0.f;
        f.speed = 0.f;
        f.accuracy = 1f;
        for (int i = 0; i < 10000; i++) {
            list.add(f);
        }
        return list;
    }

    private static LocationFix fixFromPoint(TrackPoint t) {
        LocationFix v = new LocationFix();
        // The fix shares the TrackPoint itself as its position, so the altitude change below also
        // alters the loaded track point.
        v.position = t;
        v.satellites = 5;
        v.course = 0.f;
        // A speed of -1 marks the speed as unknown; RouteProgress.applySpeed then puts the replay
        // speed in its place.
        v.speed = -1.0f;
        v.accuracy = 1f;
        // A zero altitude is raised to 1, so points from .trk files never report exactly 0.
        if (v.position.getAltitude() == 0f) {
            v.position.altitude = 1;
        }
        return v;
    }

    private static StringList<LocationFix> loadTrkFile(String filename) {
        TrackRegistry registry = new TrackRegistry();

        String file = resolveTrackPath(filename);
        Track track = Track.load(registry, file);

        StringList<LocationFix> list = new StringList<LocationFix>();
        for (int i=0;i<track.getPointCount();i++) {
            list.add(fixFromPoint(track.getPoint(i)));
        }
        return list;
    }

    private static StringList<LocationFix> loadTextTrack(String filename) {
        final StringList<LocationFix> lst = new StringList<LocationFix>();

        new FileUtils(resolveTrackPath(filename)) {
            @Override
            protected void process(InputStream in, OutputStream out,
                             Object arg) {
                try {
                    LineReader lr = new LineReader(in);
                    String line;
                    // Every line, blank ones included, becomes a fix; a line without "LOC" yields
                    // a fix with default fields.
                    while ((line = lr.readLine()) != null) {
                        line = line.trim();

                        LocationFix f = new LocationFix(line);
                        lst.add(f);
                    }
                } catch (Throwable e) {
                    // sneakyThrow throws by itself, so this throw is never reached. Its return
                    // type only lets the call stand as a throw statement.
                    throw sneakyThrow(e);
                }
            }

            // rethrows checked exceptions unchanged
            @SuppressWarnings("unchecked")
            private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
                throw (T) thrown;
            }
        }.execute();

        return lst;
    }

    private static String resolveTrackPath(String filename) {
        // An existing path needs no lookup
        if (FileUtils.exists(filename)) {
            return filename; 
        } else {
            // Falls back to the data directory joined with the name, then to its tracks folder.
            String d = findTrackFile(ModelRegistry.getInstance().getDataDirectory(), filename);
            if (d != null)
                return d;
            d = findTrackFile(ModelRegistry.getInstance().getDataDirectory(), FileUtils.join("tracks", filename));
            if (d != null)
                return d;
        }
        // When neither lookup finds a file, the name is returned as given.
        return filename;
    }

    /** Whether the named track exists as given or in the data directory. */
    static boolean exists(String filename) {
        return FileUtils.exists(resolveTrackPath(filename));
    }

    private static String findTrackFile(String dir, String filename) {
        // Joins the directory and the name and returns the joined path only if that file exists.
        filename = FileUtils.join(dir, filename);
        if (FileUtils.exists(filename)) {
            return filename;
        }
        return null;
    }
}
