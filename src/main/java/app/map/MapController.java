package app.map;

import javax.microedition.ui.Displayable;

import shared.onyx.app.Callback;
import shared.onyx.app.PositionSource;
import shared.onyx.app.ResultListener;
import shared.onyx.app.StatusPanel;
import shared.onyx.app.events.EventSource;
import shared.onyx.command.CommandContext;
import shared.onyx.command.Commands;
import shared.onyx.geo.AltitudeSample;
import shared.onyx.geo.GeoPoint;
import shared.onyx.platform.MapSource;
import shared.onyx.track.Track;
import shared.onyx.util.ActionId;
import shared.onyx.util.IAppCommand;

import fendelor.apps.common.AppContext;
import fendelor.apps.common.GpsStatus;
import fendelor.apps.common.LayerManager;
import fendelor.apps.common.MainView;
import fendelor.dialogs.App;
import fendelor.dialogs.Screen;
import fendelor.overlays.OverlayManagerForm;

/**
 * The main map screen's controller: its control layer (MapGuiLayer) on the map canvas (getScreen),
 * the map view it shows, the GPS sources and state, the toolbar's command registry, and the map
 * menu actions the app calls. The app supplies the map list through requestMapLoader.
 */
public abstract class MapController extends MapGuiLayer implements LayerManager, PositionSource, StatusPanel, MapState, MainView {
	/** Which sources keep the GPS on: 2 the map, 32 a home-screen widget, 64 an external source. */
	public static class GpsSources {
		private int active;

		public synchronized void activate(int source) {
			active |= source;
		}

		public synchronized void deactivate(int source) {
			active &= ~source;
		}

		public synchronized boolean isActive(int source) {
			return (active & source) != 0;
		}

		public boolean isWidgetConnected() {
			return isActive(32);
		}

		public boolean isExternalConnected() {
			return isActive(64);
		}
	}

	public static final GpsSources GPS_SOURCES = new GpsSources();

	/** The GPS state shown by the position button. */
	public final GpsStatus gpsStatus = new GpsStatus() {
		private boolean active;

		@Override
		public void setActive(boolean on) {
			active = on;
			// without GPS the position button no longer shows following
			if (!on) {
				posButton.clearFlag(2);
			}
			repaint();
		}

		@Override
		public boolean isActive() {
			return active;
		}
	};

	private final MapScreen screen;
	private final VisibilityStateManager commands;

	public MapController() throws Exception {
		super();
		screen = new MapScreen(this);
		attach(screen);
		Screen.setCanvas(screen);
		App.getInstance().mainScreen = screen;
		commands = new VisibilityStateManager(buttonBar);
	}

	/** The actions that have a toolbar command. */
	private final java.util.HashSet<Object> actionCommands = new java.util.HashSet<Object>();

	@Override
	public void onShow() {
		super.onShow();
		addActionCommands();
	}

	/** The app's actions that no menu offers get a toolbar command each (once). */
	private void addActionCommands() {
		if (AppContext.getInstance() == null || AppContext.getInstance().getActions() == null) {
			return;
		}
		for (shared.onyx.app.Unit unit : AppContext.getInstance().getActions().getAll()) {
			if (unit instanceof shared.onyx.action.Action && actionCommands.add(unit)) {
				try {
					commands.register(new ActionCommand((shared.onyx.action.Action) unit));
				} catch (Exception e) {
					shared.onyx.app.Log.error("#addActionCommands", e);
				}
			}
		}
	}

	/** Hands the app's map list (a MapLoader) to the callback. */
	public abstract void requestMapLoader(ResultListener<MapLoader> callback);

	@Override
	public void openMapList(final Callback<MapBrowser> listener) {
		requestMapLoader(new ResultListener<MapLoader>() {
			@Override
			public void onResult(MapLoader loader) {
				listener.onResult(loader);
			}
		});
	}

	public Displayable getScreen() {
		return screen;
	}

	public VisibilityStateManager getCommandRegistry() {
		return commands;
	}

	/** Lays the layers out for the canvas. */
	public void init() {
		updateLayout();
		repaint();
	}

	/** Shows the view; sizeChange keeps the buttons' state. */
	public void setMap(MapView view, boolean sizeChange) {
		setMapState(view, sizeChange);
		view.setSize(screen.getWidth(), screen.getHeight());
		repaint();
	}

	public void refresh() {
		if (mapView != null) {
			mapView.refresh();
		}
		repaint();
	}

	@Override
	public void repaint() {
		screen.repaint();
	}

	@Override
	public boolean isVisible() {
		return screen.isShown();
	}

	@Override
	public void resetView() {
		closeForm();
		if (mapView != null) {
			mapView.reset();
		}
		repaint();
	}

	void press(int x, int y) {
		lastPress.set(x, y);
		onPress(x, y);
	}

	/** A long press on a toolbar button (for its command's settings). */
	public boolean onLongPress(int x, int y) {
		return buttonBar.handleLongPress(x, y);
	}

	public void restoreRecordingTrack(Track track) {
		if (mapView != null) {
			mapView.showRecordingTrack(track);
		}
		addTrackItem(track);
	}

	public void setRecordButtonEnabled(boolean enabled) {
		posButton.setEnabled(enabled);
		repaint();
	}

	/** The point selected on the map (the one shown), or null. */
	public AltitudeSample getSelection() {
		return mapView != null ? mapView.point : null;
	}

	public PositionSource getPositionSource() {
		return this;
	}

	public LayerManager getLayerManager() {
		return this;
	}

	/** The positions the map gets (each an AltitudeSample, so GeoPoint listeners are safe). */
	@SuppressWarnings("unchecked")
	public EventSource<GeoPoint> getPositionObservable() {
		return (EventSource<GeoPoint>) (EventSource<?>) getPositionEvents();
	}

	@Override
	public AltitudeSample getLocation() {
		return mapView != null ? mapView.getCenter() : null;
	}

	@Override
	public fendelor.map.data.MapLicense getLicense() {
		return mapView != null ? mapView.getProjection() : null;
	}

	/** The source of the maps (device or an online source). */
	@Override
	public MapSource getMapSource() {
		return MapSource.getCurrent();
	}

	/** True while the banner holds a message that must stay (the view keeps its state). */
	@Override
	public boolean isLocked() {
		return infoLayer.isLocked();
	}

	@Override
	public AltitudeSample getPosition() {
		return getCurrentPos();
	}

	@Override
	public Layer getTrackLayer() {
		return new Layer() {
			@Override
			public void refresh() {
				refreshTracks();
				repaint();
			}
		};
	}

	@Override
	public Layer getRouteLayer() {
		return new Layer() {
			@Override
			public void refresh() {
				repaint();
			}
		};
	}

	@Override
	public void setMessage(String message, int type) {
		showMessage(message, type);
		repaint();
	}

	@Override
	public void setMessage(String message, int type, boolean timed) {
		if (timed) {
			showTimedMessage(message, type, false);
		} else {
			showMessage(message, type);
		}
		repaint();
	}

	/** The GPS menu (main menu's GPS entry): switch the GPS on or off, search it, show its data. */
	public void toggleGps() {
		AppContext.getInstance().getNavBrowser().showGpsDevices();
	}

	/**
	 * "Karten laden": with a map shown whose tiles load by area, the download mode (a tap on the map
	 * loads the tiles of the shown area); else the download of prepared maps. Both need the full
	 * version.
	 */
	public void downloadMaps() {
		if (mapView != null && MapDownloads.isDownloadable(mapView.getOpenedMap(), true)) {
			AppContext.getInstance().getNavBrowser().startMapDownload();
		} else {
			AppContext.getInstance().downloadMap(null, null);
		}
	}

	/** Opens the overlay layers. */
	public void showLayers() {
		App.getDisplay().setCurrent(new OverlayManagerForm());
	}

	/** Runs the toolbar command of the action with the location as its argument. */
	public void perform(ActionId action, Object location) throws Exception {
		IAppCommand command = Commands.find(commands, action);
		if (command != null) {
			command.execute(new CommandContext(AppContext.getInstance(), location), command);
		}
	}
}
