package shared.onyx.track;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import shared.onyx.app.CompletionCallback;
import shared.onyx.app.Log;
import shared.onyx.app.PropertyFile;
import shared.onyx.app.StringList;
import shared.onyx.elevation.ElevationModel;
import shared.onyx.geo.AltitudeSample;
import shared.onyx.geo.GeoPoint;
import shared.onyx.geo.overlay.io.OverlayFiles;
import shared.onyx.gps.GpsPosition;
import shared.onyx.map.Projection;
import shared.onyx.overlay.OverlayList;
import shared.onyx.units.UnitSettings;
import shared.onyx.waypoint.Waypoint;

/**
 * A track: its points (RouteBuilder), waypoints, statistics and the .trk file it lives in.
 * <p>
 * The .trk file is UTF-8 text: a header line ("[track]", "[points]" or "[track][handmade]",
 * see TrackUtil.typeToHeader), property lines "#key=value" (name, id, symbol, route, navigation,
 * start, doc ...), then one point a line "lat;lon;alt;time[;sensor]" (time in seconds since 1970)
 * and tagged points "@S;lat;lon;alt;time;type;name;comment" (waypoint), "@B;lat;lon;alt;time"
 * (segment break) and "@N;lat;lon;alt;time;;name" (start of a named segment). A .gpx file is
 * read too (its points, see OverlayFiles.readGpx).
 */
public class Track {

	/** Metres per second above which recorded positions count as jumps and are skipped. */
	public static final float DEFAULT_SPEED_LIMIT = 70.0F;

	public final TrackRegistry registry;
	public RouteBuilder routeBuilder;
	public ActivityStats stats;
	/** Symbol type of the start/end markers. */
	public String pointType = "track";
	public Projection projection;
	/** Filters off: all points and altitudes are taken as they are. */
	public boolean unfiltered;
	public float speedLimit = DEFAULT_SPEED_LIMIT;
	public TrackPoint lowestPoint;
	public TrackPoint highestPoint;
	/** While recording, points on a straight line are dropped (after 300 points). */
	public boolean autoReduce;
	public int recordCount;
	public boolean reduced;
	/** First points of the named segments. */
	public StringList<TrackPoint> segments = new StringList<TrackPoint>();
	public TrackPoint cachedNearestPoint;
	public AltitudeSample cachedPosition;
	/** Altitude markers of the profile (TrackUtil.packCoordinates values). */
	public StringList<Integer> markers = new StringList<Integer>();
	/** A frozen track keeps its profile as loaded. */
	public boolean frozen;
	/** Where the map starts showing the track once (then cleared). */
	public TrackPoint startPoint;
	public String symbol;
	/** The track is being recorded (needs the GPS). */
	public boolean active;
	/** The routing request the track was made from (property "route"), null otherwise. */
	public String routeInfo;

	private String path;
	private int pointsType = 2;
	private final LinkedHashMap<String, String> properties = new LinkedHashMap<String, String>();
	private final ReentrantLock lock = new ReentrantLock();
	private StringList<NavPoint> navPoints = new StringList<NavPoint>();
	private boolean recording;
	private boolean paused;
	private boolean append;
	private boolean resumed;
	private boolean useSensors;
	private boolean visible = true;
	private long startTime;
	private long lastUpdate;
	private long pauseStart;
	private long pausedMillis;
	private int savedPoints;
	private int savedStops;
	private float sensorValue;
	private TrackPoint target;
	private CompletionCallback onClosed;
	private UnitSettings units;

	/** Opens the track file at path when it exists, otherwise starts an empty track for it. */
	public Track(TrackRegistry registry, String path) {
		this.registry = registry != null ? registry : new TrackRegistry();
		this.path = path;
		routeBuilder = new RouteBuilder(this);
		stats = new ActivityStats(this);
		routeBuilder.reset(true);
		autoReduce = this.registry.recording;
		if (path != null && new File(path).exists()) {
			try {
				read();
			} catch (IOException e) {
				Log.logErrorDetail("Track " + path, e);
			}
		}
	}

	/** Loads an existing track file; throws IllegalArgumentException when it cannot be read. */
	public static Track load(TrackRegistry registry, String path) {
		if (path == null || !new File(path).exists()) {
			throw new IllegalArgumentException("Track nicht gefunden: " + path);
		}
		Track track = new Track(registry, null);
		track.path = path;
		try {
			track.read();
		} catch (IOException e) {
			throw new IllegalArgumentException("Track " + path + ": " + e.getMessage(), e);
		}
		return track;
	}

	private void read() throws IOException {
		boolean gpx = path.toLowerCase().endsWith(".gpx");
		BufferedReader in = gpx ? null : new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
		boolean wasUnfiltered = unfiltered;
		unfiltered = true;
		try {
			if (gpx) {
				// a GPX file (points type 2): its points, read as the overlays read them
				for (double[] p : OverlayFiles.readGpx(path)) {
					routeBuilder.addPoint(new TrackPoint(p[0], p[1], (float) p[2], (long) p[3]), true);
				}
			} else {
				String line = in.readLine();
				if (line == null) {
					return;
				}
				pointsType = TrackUtil.getTypeFromHeader(line.trim());
				frozen = pointsType == 3;
				while ((line = in.readLine()) != null) {
					line = line.trim();
					if (line.length() == 0) {
						continue;
					}
					if (line.charAt(0) == '#') {
						int eq = line.indexOf('=');
						if (eq > 1) {
							setProperty(line.substring(1, eq), line.substring(eq + 1));
						}
						continue;
					}
					try {
						routeBuilder.addPoint(parsePoint(line), true);
					} catch (RuntimeException e) {
						Log.logError("Track " + path + ": " + line);
					}
				}
			}
		} finally {
			if (in != null) {
				in.close();
			}
			unfiltered = wasUnfiltered;
		}
		savedPoints = routeBuilder.points.size();
		savedStops = routeBuilder.stopPoints.size();
	}

	private static TrackPoint parsePoint(String line) {
		boolean tagged = line.charAt(0) == '@';
		String[] f = (tagged ? line.substring(1) : line).split(";", -1);
		int o = tagged ? 1 : 0;
		TrackPoint p = new TrackPoint(Double.parseDouble(f[o]), Double.parseDouble(f[o + 1]), Float.parseFloat(f[o + 2]),
				f.length > o + 3 && f[o + 3].length() > 0 ? Long.parseLong(f[o + 3]) : 0L);
		if (tagged) {
			p.tag = new PointTag(PointTag.kindOf(f[0].charAt(0)), f.length > 6 ? unescape(f[6]) : null, f.length > 5 && f[5].length() > 0 ? f[5] : null);
			if (p.tag.kind == PointTag.STOP) {
				p.tag.info = Waypoint.create(f.length > 7 && f[7].length() > 0 ? unescape(f[7]) : null, p.tag.name, p.tag.type);
			}
		} else if (f.length > 4 && f[4].length() > 0) {
			p.sensorValue = Float.parseFloat(f[4]);
		}
		return p;
	}

	private static String format(TrackPoint p) {
		StringBuffer b = new StringBuffer();
		if (p.tag != null) {
			b.append('@').append(p.tag.code()).append(';');
		}
		b.append(p.getLatitude()).append(';').append(p.getLongitude()).append(';').append(p.getAltitude()).append(';').append(p.timestamp);
		if (p.tag != null) {
			String comment = p.tag.info != null ? p.tag.info.getComment() : null;
			b.append(';').append(p.tag.type != null ? p.tag.type : "").append(';').append(escape(p.tag.name)).append(';').append(escape(comment));
		} else if (p.sensorValue != 0.0F) {
			b.append(';').append(p.sensorValue);
		}
		return b.toString();
	}

	private static String escape(String s) {
		return s == null ? "" : s.replace(';', ',').replace('\n', ' ');
	}

	private static String unescape(String s) {
		return s.length() == 0 ? null : s;
	}

	/**
	 * Writes the track to its file (a .gpx file's track to its .trk file): in append mode only the
	 * points added since the last save, otherwise the whole file. Errors are logged.
	 */
	public synchronized void save() {
		if (path == null || registry.readOnly) {
			return;
		}
		if (path.toLowerCase().endsWith(".gpx")) {
			// a track read from a GPX file is saved to its .trk file: "a.gpx" to "a#1.trk"
			path = TrackUtil.incrementTrackIndex(path);
		}
		lock();
		try {
			File file = new File(path);
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			StringList<TrackPoint> points = routeBuilder.points;
			StringList<TrackPoint> stops = routeBuilder.stopPoints;
			boolean appending = append && file.exists() && savedPoints <= points.size() && savedStops <= stops.size() && !reduced;
			Writer out = new OutputStreamWriter(new FileOutputStream(file, appending), "UTF-8");
			try {
				if (!appending) {
					out.write(TrackUtil.typeToHeader(pointsType) + "\n");
					if (startTime > 0) {
						properties.put("start", String.valueOf(startTime));
					}
					for (Map.Entry<String, String> e : properties.entrySet()) {
						out.write("#" + e.getKey() + "=" + e.getValue().replace('\n', ' ') + "\n");
					}
				}
				for (int i = appending ? savedPoints : 0; i < points.size(); i++) {
					out.write(format(points.get(i)) + "\n");
				}
				for (int i = appending ? savedStops : 0; i < stops.size(); i++) {
					out.write(format(stops.get(i)) + "\n");
				}
			} finally {
				out.close();
			}
			savedPoints = points.size();
			savedStops = stops.size();
			append = true;
			reduced = false;
		} catch (IOException e) {
			Log.logErrorDetail("Track speichern " + path, e);
		} finally {
			unlock();
		}
	}

	/** Ends the recording, saves, names the file after its statistics and calls the close callback. */
	public void close() {
		boolean wasRecording = recording || paused;
		recording = false;
		paused = false;
		active = false;
		if (path != null && !registry.readOnly && getSize() > 0) {
			save();
			if (wasRecording) {
				TrackUtil.renameWithStats(this, true);
			}
		}
		if (onClosed != null) {
			CompletionCallback callback = onClosed;
			onClosed = null;
			callback.run();
		}
	}

	public void setOnClosed(CompletionCallback callback) {
		onClosed = callback;
	}

	/** Appends a recorded position (time taken from a GPS position, else now); it is the last update time. */
	public void addPosition(AltitudeSample position) {
		long now = System.currentTimeMillis();
		long time = position instanceof GpsPosition && ((GpsPosition) position).time > 0 ? ((GpsPosition) position).time : now;
		TrackPoint point = new TrackPoint(position.getLatitude(), position.getLongitude(), position.getAltitude(), time / 1000L);
		if (resumed) {
			resumed = false;
			point.tag = new PointTag(PointTag.BREAK, null, null);
		}
		if (useSensors) {
			point.sensorValue = sensorValue;
		}
		if (startTime == 0) {
			startTime = time;
		}
		addPoint(point);
		lastUpdate = time;
		if (path != null && recording && recordCount % 20 == 0) {
			save();
		}
	}

	/** Adds a point as recorded (filters apply unless the track is unfiltered). */
	public void addPoint(TrackPoint point) {
		lock();
		try {
			routeBuilder.addPoint(point, false);
			if (!unfiltered) {
				TrackUtil.filterSpikes(routeBuilder);
			}
			recordCount++;
			cachedNearestPoint = null;
		} finally {
			unlock();
		}
	}

	/** A sensor value (heart rate) at time; kept with the following points while sensors are used. */
	public void addValue(long time, int value) {
		if (useSensors) {
			sensorValue = value;
			TrackPoint last = routeBuilder.points.getLast();
			if (last != null && last.sensorValue == 0.0F) {
				last.sensorValue = value;
			}
		}
	}

	public void setUseSensors(boolean useSensors) {
		this.useSensors = useSensors;
	}

	/** Filters for recorded positions (jumps, implausible altitudes) on or off. */
	public void setUseFilter(boolean useFilter) {
		unfiltered = !useFilter;
	}

	/** The next point continues an earlier recording and starts a new segment. */
	public void setResumed(boolean resumed) {
		this.resumed = resumed;
	}

	public void setAppend(boolean append) {
		this.append = append;
	}

	public void setRecording(boolean recording) {
		this.recording = recording;
		active = recording;
		if (recording) {
			paused = false;
			if (startTime == 0) {
				startTime = System.currentTimeMillis();
			}
		}
	}

	public boolean isRecording() {
		return recording;
	}

	public void pause() {
		if (!paused) {
			paused = true;
			recording = false;
			active = false;
			pauseStart = System.currentTimeMillis();
		}
	}

	public void resume() {
		if (paused) {
			pausedMillis += System.currentTimeMillis() - pauseStart;
			paused = false;
			recording = true;
			active = true;
			resumed = true;
		}
	}

	public boolean isPaused() {
		return paused;
	}

	public long getPausedSeconds() {
		long running = paused ? System.currentTimeMillis() - pauseStart : 0L;
		return (pausedMillis + running) / 1000L;
	}

	public long getStartTimeMillis() {
		if (startTime > 0) {
			return startTime;
		}
		TrackPoint first = routeBuilder.points.first();
		return first != null ? first.getTimeMillis() : 0L;
	}

	public long getLastUpdateMillis() {
		return lastUpdate;
	}

	// --- points

	public PointList getPoints() {
		return routeBuilder.points;
	}

	public int getPointCount() {
		return routeBuilder.points.size();
	}

	public TrackPoint getPoint(int index) {
		return routeBuilder.points.get(index);
	}

	public int getTrackPointCount() {
		return getPointCount();
	}

	public TrackPoint getTrackPoint(int index) {
		return getPoint(index);
	}

	/** Points and waypoints together. */
	public int getSize() {
		return routeBuilder.points.size() + routeBuilder.stopPoints.size();
	}

	public TrackPoint getSelectedPoint() {
		int index = routeBuilder.selectedPointIndex;
		return index >= 0 && index < routeBuilder.points.size() ? routeBuilder.points.get(index) : null;
	}

	public int getCurrentIndex() {
		return routeBuilder.currentIndex;
	}

	public boolean hasProfile() {
		return routeBuilder.profileSamples.size() > 1;
	}

	/** Puts position (named name) before the first point, e.g. where route tracking starts. */
	public void insertStartPoint(GeoPoint position, String name) {
		if (position == null) {
			return;
		}
		TrackPoint p = new TrackPoint(position.getLatitude(), position.getLongitude(), position.getAltitude(), 0L);
		if (name != null) {
			p.tag = new PointTag(PointTag.SEGMENT, name, null);
		}
		lock();
		try {
			routeBuilder.points.insert(p, 0);
			startPoint = p;
		} finally {
			unlock();
		}
	}

	/** South-west corner of the points. */
	public AltitudeSample getBoundsMin() {
		return bounds(true);
	}

	/** North-east corner of the points. */
	public AltitudeSample getBoundsMax() {
		return bounds(false);
	}

	private AltitudeSample bounds(boolean min) {
		StringList<TrackPoint> all = new StringList<TrackPoint>(routeBuilder.points);
		all.addAll(routeBuilder.stopPoints);
		if (all.isEmpty()) {
			return null;
		}
		double lat = min ? 90 : -90, lon = min ? 180 : -180;
		for (TrackPoint p : all) {
			lat = min ? Math.min(lat, p.getLatitude()) : Math.max(lat, p.getLatitude());
			lon = min ? Math.min(lon, p.getLongitude()) : Math.max(lon, p.getLongitude());
		}
		return new AltitudeSample(lat, lon);
	}

	// --- waypoints

	public int getWaypointCount() {
		return routeBuilder.stopPoints.size();
	}

	public TrackPoint getWaypoint(int index) {
		return routeBuilder.stopPoints.get(index);
	}

	public StringList<TrackPoint> getWaypoints() {
		return routeBuilder.stopPoints;
	}

	/** Adds a waypoint at position; asTarget also makes it the navigation target. */
	public TrackPoint addWaypoint(GeoPoint position, Waypoint info, boolean asTarget) {
		TrackPoint p = new TrackPoint(position.getLatitude(), position.getLongitude(), position.getAltitude(), System.currentTimeMillis() / 1000L);
		p.tag = new PointTag(PointTag.STOP, info != null ? info.getName() : null, info != null ? info.getIcon() : null);
		p.tag.info = info;
		routeBuilder.stopPoints.add(p);
		if (asTarget) {
			target = p;
		}
		return p;
	}

	/** The first waypoint with that name (and symbol type, when type is given), or null. */
	public TrackPoint findWaypoint(String name, String type) {
		for (TrackPoint p : routeBuilder.stopPoints) {
			if (name != null && name.equals(p.getName()) && (type == null || type.equals(p.getType()))) {
				return p;
			}
		}
		return null;
	}

	public void setTarget(TrackPoint target) {
		this.target = target;
	}

	/** A track guides when it has a target or is a navigation track. */
	public boolean isGuiding() {
		return target != null || isNavigationTrack();
	}

	// --- navigation points (overlays)

	/** Adds the track's overlay items (its navigation points) to list. */
	public void collectOverlays(OverlayList list, boolean visibleOnly, Object filter) {
		if (visibleOnly && !visible) {
			return;
		}
		for (NavPoint p : navPoints) {
			if (filter == null || filter.equals(p.getName())) {
				list.add(p);
			}
		}
	}

	/** Stores a changed navigation point (keeps it in the list and rewrites the file). */
	public void updateNavPoint(NavPoint navPoint) {
		if (!navPoints.contains(navPoint)) {
			navPoints.add(navPoint);
		}
		append = false;
	}

	// --- navigation data

	/** Navigation data of a track made by the router (property "navigation"), else null. */
	public String getNavigationData() {
		return properties.get("navigation");
	}

	public boolean isNavigationTrack() {
		return getNavigationData() != null || (path != null && path.indexOf(".pk") >= 0);
	}

	public void setNavigationInfo(String info) {
		setProperty("navinfo", info);
	}

	public String getNavigationInfo() {
		return properties.get("navinfo");
	}

	// --- properties, name, file

	public PropertyFile getProperties() {
		PropertyFile file = new PropertyFile();
		for (Map.Entry<String, String> e : properties.entrySet()) {
			file.setValue(e.getKey(), e.getValue());
		}
		return file;
	}

	public String getProperty(String key) {
		return properties.get(key);
	}

	public void setProperty(String key, String value) {
		if (value == null) {
			properties.remove(key);
		} else {
			properties.put(key, value);
		}
		if ("symbol".equals(key)) {
			symbol = value;
		} else if ("route".equals(key)) {
			routeInfo = value;
		} else if ("start".equals(key) && value != null) {
			try {
				startTime = Long.parseLong(value);
			} catch (NumberFormatException e) {
			}
		}
		append = false;
	}

	/** The name property, else the file name without folder, index and extension. */
	public String getName() {
		String name = properties.get("name");
		if (name != null) {
			return name;
		}
		if (path == null) {
			return "";
		}
		String base = path.substring(path.lastIndexOf('/') + 1);
		int end = base.indexOf('#');
		if (end < 0) {
			end = base.lastIndexOf('.');
		}
		return end > 0 ? base.substring(0, end) : base;
	}

	public void setName(String name) {
		setProperty("name", name);
	}

	/** The id property, else the file path. */
	public String getId() {
		String id = properties.get("id");
		return id != null ? id : path;
	}

	/** "id;name;symbol;lat;lon" with the first point (the tour search record). */
	public String toRecord() {
		TrackPoint first = routeBuilder.points.first();
		return escape(getId()) + ";" + escape(getName()) + ";" + (symbol != null ? symbol : "") + ";" + (first != null ? first.getLatitude() : 0.0)
				+ ";" + (first != null ? first.getLongitude() : 0.0);
	}

	public String getFileName() {
		return path;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	/** The file the track is in. */
	public String getLocation() {
		return path;
	}

	/** A track served from a web address rather than a local file. */
	public boolean isRemote() {
		return path != null && (path.startsWith("http://") || path.startsWith("https://"));
	}

	public boolean isVisible() {
		return visible;
	}

	public void setUnits(UnitSettings units) {
		this.units = units;
	}

	public ElevationModel getElevationModel() {
		return registry.getElevationModel();
	}

	public void lock() {
		lock.lock();
	}

	public void unlock() {
		lock.unlock();
	}

	@Override
	public String toString() {
		return getName();
	}
}
