package fendelor.apps.common;

import java.io.Serializable;
import java.util.HashMap;

import shared.onyx.geo.AltitudeSample;
import shared.onyx.track.Track;

import app.map.MapPosition;
import app.map.MapView;

/**
 * The session state kept over a restart (the file app.state): the opened and the recording
 * track, whether the GPS was on, the widget state and the last map of each map type. The setters
 * return the state, so that a change ends in save() (which the app routes to its persistor).
 */
public class ApplicationState implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Saves the state for the app (set by the app that owns it). */
	public interface ExternalSaver {
		void save();
	}

	/** The last map of one type and where it was shown. */
	public static class MapState implements Serializable {
		private static final long serialVersionUID = 1L;

		public String mMapId;
		private boolean hasPosition;
		private double latitude, longitude;
		private int zoomLevel, rotation;
		private boolean followPosition;

		/** Where the map was shown, or null when unknown. */
		public MapPosition getMapLayerState() {
			if (!hasPosition)
				return null;
			MapPosition p = new MapPosition();
			p.center = new AltitudeSample(latitude, longitude, 0);
			p.zoomLevel = zoomLevel;
			p.rotation = rotation;
			p.followPosition = followPosition;
			return p;
		}

		void setPosition(MapPosition p) {
			hasPosition = p.center != null;
			if (hasPosition) {
				latitude = p.center.getLatitude();
				longitude = p.center.getLongitude();
			}
			zoomLevel = p.zoomLevel;
			rotation = p.rotation;
			followPosition = p.followPosition;
		}
	}

	public String mCurrentlyOpenedTrack;
	public String mCurrentlyRecordingTrack;
	public boolean mGpsConnected;
	public String mWidgetSystemState;
	public MapState mLastOpenedMap;
	private final HashMap<MapView.MapType, MapState> lastMaps = new HashMap<MapView.MapType, MapState>();
	private transient ExternalSaver saver;

	public void setExternalSaver(ExternalSaver saver) {
		this.saver = saver;
	}

	/** Hands the state to the app's saver (nothing happens without one). */
	public void save() {
		if (saver != null)
			saver.save();
	}

	public ApplicationState setCurrentlyOpenedTrack(Track track) {
		mCurrentlyOpenedTrack = track != null ? track.getFileName() : null;
		return this;
	}

	public ApplicationState setCurrentlyRecordingTrack(Track track) {
		mCurrentlyRecordingTrack = track != null ? track.getFileName() : null;
		return this;
	}

	public ApplicationState setGpsConnected(boolean connected) {
		mGpsConnected = connected;
		return this;
	}

	public ApplicationState setWidgetSystemState(String state) {
		mWidgetSystemState = state;
		return this;
	}

	/** Remembers the map last shown in the type; a null id or position keeps the earlier one. */
	public ApplicationState setLastMap(MapView.MapType type, String mapId, MapPosition position) {
		MapState state = lastMaps.get(type);
		if (state == null) {
			state = new MapState();
			lastMaps.put(type, state);
		}
		if (mapId != null)
			state.mMapId = mapId;
		if (position != null)
			state.setPosition(position);
		mLastOpenedMap = state;
		return this;
	}

	public MapState getLastOpenedMapByType(MapView.MapType type) {
		return lastMaps.get(type);
	}

	public ApplicationState clearLastMap() {
		mLastOpenedMap = null;
		return this;
	}

	/** Forgets the whole session (tracks, GPS, widgets and maps). */
	public ApplicationState reset() {
		mCurrentlyOpenedTrack = null;
		mCurrentlyRecordingTrack = null;
		mGpsConnected = false;
		mWidgetSystemState = null;
		mLastOpenedMap = null;
		lastMaps.clear();
		return this;
	}
}
