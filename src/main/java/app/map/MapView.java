package app.map;

import javax.microedition.ui.Graphics;

import shared.onyx.geo.AltitudeSample;
import shared.onyx.geo.GeoPoint;
import shared.onyx.gps.GpsEvent;
import shared.onyx.gps.GpsFix;
import shared.onyx.track.Track;
import shared.onyx.track.TrackPoint;

import fendelor.apps.common.FocusMode;
import fendelor.dialogs.App;
import fendelor.map.data.MapData;
import fendelor.map.data.MapLicense;
import fendelor.map.source.MapDescriptor;

/**
 * A view that shows one opened map: its position (centre, zoom, rotation), the GPS position it may
 * follow, the tracks and the point shown on it. The map controller paints it below its control
 * layer; subclasses draw the map itself.
 */
public abstract class MapView implements fendelor.util.ScaledMap, fendelor.apps.common.MapAccess, shared.onyx.map.Projection {
	public enum MapType {
		MAP_TYPE_2D, MAP_TYPE_3D, MAP_TYPE_VECTOR, MAP_TYPE_FROM_DESCRIPTOR
	}

	protected final MapController controller;
	private final MapType type;
	private final MapContext context = new MapContext(this);

	protected MapDescriptor map;
	protected AltitudeSample center;
	protected int zoomLevel = 3;
	protected int rotation;
	protected boolean active, following, autoPosition, overviewMode, downloadMode;
	protected boolean suspended, paused, loading, fix;
	protected AltitudeSample gpsPosition;
	protected int topInset;
	protected int width, height;
	protected Track track, recordingTrack;
	protected TrackPoint point;
	protected boolean pointIsTarget;
	private int touchX, touchY;

	protected MapView(MapController controller, MapType type) {
		this.controller = controller;
		this.type = type;
	}

	/** Draws the map into a w x h area. */
	public abstract void paint(Graphics g, int w, int h);

	public void activate() {
		active = true;
	}

	public void deactivate() {
		active = false;
	}

	public void init() {
		if (controller != null) {
			controller.setMap(this, false);
		}
	}

	/**
	 * Opens the map at the position, or at its start point, or in its middle. False when the map
	 * has nothing this view can show.
	 */
	public boolean open(MapDescriptor descriptor, MapPosition position) {
		if (descriptor == null) {
			return false;
		}
		map = descriptor;
		if (position != null && position.center != null) {
			setMapPosition(position);
		} else if (descriptor.startPoint != null) {
			center = new AltitudeSample(descriptor.startPoint.getLatitude(), descriptor.startPoint.getLongitude(), 0);
		} else {
			MapLicense p = getProjection();
			if (p != null) {
				double[] b = p.getBounds();
				center = new AltitudeSample((b[0] + b[2]) / 2, (b[1] + b[3]) / 2, 0);
			}
		}
		repaint();
		return true;
	}

	public void close() {
		map = null;
		repaint();
	}

	/** Leaves overview and download mode and drops the shown point. */
	public void reset() {
		overviewMode = false;
		downloadMode = false;
		point = null;
	}

	public void dispose() {
		close();
		track = null;
		recordingTrack = null;
		active = false;
	}

	public void pause() {
		paused = true;
	}

	public void resume() {
		paused = false;
		suspended = false;
		repaint();
	}

	public void suspend() throws InterruptedException {
		suspended = true;
	}

	public void reload() {
		reload(false);
	}

	/** Draws the map again; with full the map is opened anew (its data may have changed). */
	public void reload(boolean full) {
		if (full && map != null && map.location != null) {
			MapData fresh = fendelor.map.data.Atlas.findById(map.getId());
			if (fresh instanceof MapDescriptor) {
				map = (MapDescriptor) fresh;
			}
		}
		repaint();
	}

	public void refresh() {
		repaint();
	}

	public void invalidate() {
		repaint();
	}

	public void repaint() {
		if (controller != null && active) {
			controller.repaint();
		}
	}

	public MapType getType() {
		return type;
	}

	public MapType getMapType() {
		return type;
	}

	public MapContext getContext() {
		return context;
	}

	public boolean isEmpty() {
		return map == null;
	}

	public boolean isActive() {
		return active;
	}

	/** True when the home-screen widgets must not be shown over this view. */
	public boolean hidesWidgets() {
		return false;
	}

	public int getZoomLevel() {
		return zoomLevel;
	}

	public void setZoomLevel(int level) {
		zoomLevel = Math.max(1, Math.min(6, level));
		repaint();
	}

	public MapDescriptor getOpenedMap() {
		return map;
	}

	public MapDescriptor getCurrentMap() {
		return map;
	}

	public MapData getMapDescriptor() {
		return map;
	}

	/** Projection of the opened map (the calibration of its first map file), or null. */
	public MapLicense getProjection() {
		if (map instanceof fendelor.map.data.Atlas) {
			AtlasEntry[] e = ((fendelor.map.data.Atlas) map).getEntries();
			return e.length > 0 ? e[0].getMap() : null;
		}
		return map != null ? map.getLicense() : null;
	}

	/** Metres per screen pixel at the current zoom. */
	@Override
	public double getResolution(GeoPoint at) {
		MapLicense p = getProjection();
		return p != null ? p.getResolution() / scale() : 0;
	}

	/** Zoom 3 shows the map in its own resolution; each step doubles or halves it. */
	protected double scale() {
		return Math.pow(2, zoomLevel - 3);
	}

	/** Screen-independent pixel of p at the current zoom. */
	protected int[] toPixel(MapLicense p, GeoPoint g) {
		int[] px = p.toPixel(g);
		return new int[] { (int) (px[0] * scale()), (int) (px[1] * scale()) };
	}

	/** The map pixel of a position at the current zoom: the tracks the view shows project through it. */
	@Override
	public void project(shared.onyx.geo.AltitudeSample position, int[] xy) {
		MapLicense p = getProjection();
		if (p != null) {
			int[] q = toPixel(p, position);
			xy[0] = q[0];
			xy[1] = q[1];
		}
	}

	protected double[] toLatLon(MapLicense p, int x, int y) {
		return p.toLatLon((int) (x / scale()), (int) (y / scale()));
	}

	public MapPosition getMapPosition() {
		MapPosition p = MapPosition.create(center);
		p.zoomLevel = zoomLevel;
		p.rotation = rotation;
		p.followPosition = following;
		return p;
	}

	public MapPosition getViewport() {
		return getMapPosition();
	}

	public void setMapPosition(MapPosition p) {
		if (p.center != null) {
			center = p.center;
		}
		zoomLevel = Math.max(1, Math.min(6, p.zoomLevel));
		rotation = p.rotation;
		following = p.followPosition;
		repaint();
	}

	public AltitudeSample getPosition() {
		return center;
	}

	public AltitudeSample getCenter() {
		return center;
	}

	/** The corners (north-west, south-east) of what the view shows, or null without a map. */
	public AltitudeSample[] getVisibleArea() {
		MapLicense p = getProjection();
		if (p == null || center == null || width <= 0) {
			return null;
		}
		int[] c = toPixel(p, center);
		double[] nw = toLatLon(p, c[0] - width / 2, c[1] - height / 2);
		double[] se = toLatLon(p, c[0] + width / 2, c[1] + height / 2);
		return new AltitudeSample[] { new AltitudeSample(nw[0], nw[1], 0), new AltitudeSample(se[0], se[1], 0) };
	}

	/** The GPS position the view follows, or null when it does not follow. */
	public AltitudeSample getFollowTarget() {
		return following ? gpsPosition : null;
	}

	/** Moves the view to the point and stops following the GPS position. */
	public void focus(FocusMode mode, GeoPoint p) {
		if (p != null) {
			center = new AltitudeSample(p.getLatitude(), p.getLongitude(), 0);
			following = false;
			repaint();
		}
	}

	public void setOverviewMode(boolean on) {
		overviewMode = on;
		if (on) {
			zoomLevel = 1;
		}
		repaint();
	}

	/** In download mode a tap loads the tiles of the visible area (see MapDownloads). */
	public void setDownloadMode(boolean on) {
		downloadMode = on;
		repaint();
	}

	public boolean isDownloadMode() {
		return downloadMode;
	}

	/** The navigation settings in effect in the view: those of the track it shows, or null. */
	public String getNavigationSettings() {
		return track != null ? track.getNavigationInfo() : null;
	}

	public void showTrack(Track t) {
		track = shownHere(t);
		repaint();
	}

	public void showRecordingTrack(Track t) {
		recordingTrack = shownHere(t);
		repaint();
	}

	private Track shownHere(Track t) {
		if (t != null)
			t.projection = this;
		return t;
	}

	/** Shows the point; as target it is also focused. Null removes it. */
	public void showPoint(TrackPoint p, boolean target) {
		point = p;
		pointIsTarget = target;
		if (p != null && target) {
			focus(null, p);
		}
		repaint();
	}

	public void setTopInset(int inset) {
		topInset = inset;
	}

	/** A view that runs without the app's recording (none here). */
	public boolean isStandalone() {
		return false;
	}

	public boolean hasFix() {
		return fix;
	}

	public boolean isFollowing() {
		return following;
	}

	public void setFollowing(boolean f) {
		following = f;
		if (f && gpsPosition != null) {
			center = gpsPosition;
		}
		repaint();
	}

	public void setAutoPosition(boolean on) {
		autoPosition = on;
	}

	public boolean isReady() {
		return active && map != null && !suspended;
	}

	public boolean isLoading() {
		return loading;
	}

	public boolean isBusy() {
		return loading || suspended;
	}

	/** True while another screen (a dialog) is shown over the map. */
	public boolean isDialogOpen() {
		return controller != null && App.getDisplay() != null && App.getDisplay().getCurrent() != controller.getScreen();
	}

	public void onLocationUpdate(GpsFix gpsFix, GpsEvent ev) {
		int state = gpsFix.getState();
		fix = state == 1 || state == 4;
		if (fix && ev != null && ev.getPosition() != null) {
			gpsPosition = ev.getPosition();
			// auto position: the first fix starts following
			if (following || (autoPosition && center == null)) {
				following = true;
				center = gpsPosition;
			}
		}
		repaint();
	}

	/** Remembers where a press started; a drag then moves the map from there. */
	public void onTouch(int x, int y) {
		touchX = x;
		touchY = y;
	}

	/** Moves the map by the drag from the last touch to x, y. */
	public void dragTo(int x, int y) {
		MapLicense p = getProjection();
		if (p != null && center != null) {
			int[] c = toPixel(p, center);
			double[] ll = toLatLon(p, c[0] - (x - touchX), c[1] - (y - touchY));
			center = new AltitudeSample(ll[0], ll[1], 0);
			following = false;
		}
		touchX = x;
		touchY = y;
		repaint();
	}

	public void resetRotation() {
		rotation = 0;
		if (controller != null) {
			controller.setRotation(0);
		}
		repaint();
	}

	void setSize(int w, int h) {
		width = w;
		height = h;
	}
}
