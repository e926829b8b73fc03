package shared.onyx.app;

import shared.onyx.microedition.lcdui.Popup;
import shared.onyx.ui.Entry;

import app.map.MapView;
import fendelor.apps.common.Requester;

/**
 * What the map screen's control layer offers the app: routes, popup forms, messages in the info
 * banner, the map menu, progress, and the state of the shown map view. Its settings listener part
 * hands property changes on to onSettingChanged.
 */
public interface MapController extends PropertyListener {
	void setNavigationPath(PathElement[] path, String link, Requester req);

	void showForm(Popup form);

	void showTrack(Provider<Entry> track, boolean mapShow);

	void clearRoute();

	/** Opens the map menu (maps, layers, waypoints, settings). */
	void startNavigation();

	void onSettingChanged(String key);

	@Override
	default void propertyChanged(String key) {
		onSettingChanged(key);
	}

	void setLocationOwner(boolean owner);

	void showMessage(String msg, int type);

	void showTimedMessage(String msg, int type, boolean fullType);

	String[] getMessageLines(int msgType);

	void setInfoVisible(boolean visible);

	boolean isInfoVisible();

	int getButtonBarHeight();

	/** Starts a new track or shows the active one. */
	void onAction();

	void showProgress(boolean activate, String message);

	void refreshTracks();

	void setMapState(MapView view, boolean sizeChange);

	void setScale(float scale);

	void setRotation(int degree);
}
