package fendelor.nms;

import shared.onyx.geo.GeoPoint;

import fendelor.dialogs.App;
import fendelor.map.data.MapData;
import fendelor.map.source.MapDescriptor;

/**
 * The NMS screen of the map: the message list, where showing a message opens its position on a
 * map. The app supplies the map side (open a location, current map, back to the map).
 */
public abstract class NmsMapScreen extends MessageList {
	private static NmsMapScreen instance;

	public NmsMapScreen() {
		instance = this;
	}

	public static NmsMapScreen getInstance() {
		return instance;
	}

	public static void release() {
		instance = null;
		MessageList.clearInstance();
	}

	/** Reloads the list when it is the current screen. */
	static void refreshShown() {
		final NmsMapScreen screen = instance;
		if (screen != null && App.getDisplay().getCurrent() == screen) {
			App.runOnUiThread(new Runnable() {
				public void run() {
					screen.showMessages();
				}
			});
		}
	}

	/** A position to send (null: none); a template picked from the list opens with it. */
	public void setPosition(GeoPoint position) {
		setListener(NmsContact.toSample(position));
	}

	public void show() {
		showMessages();
	}

	public abstract void onBack();

	public abstract boolean openLocation(MapDescriptor map, NmsContact location);

	public abstract MapDescriptor getCurrentMap();

	@Override
	public boolean applyLayer(MapData layer, NmsMessage message) {
		return openLocation(layer instanceof MapDescriptor ? (MapDescriptor) layer : getCurrentMap(), new NmsContact(message));
	}

	@Override
	public void showEditor() {
		onBack();
	}

	@Override
	public MapData getSelectedLayer() {
		return getCurrentMap();
	}
}
