package fendelor.dialogs;

import javax.microedition.ui.Command;
import javax.microedition.ui.Displayable;

import shared.onyx.app.Provider;
import shared.onyx.app.Transition;
import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.Popup;
import shared.onyx.ui.Entry;



/**
 * The panel of a track opened over the map: it names the track; with "show on map" it also asks
 * the app's map to show the track.
 */
public class TrackDialog extends Popup {
	private final Provider<Entry> track;
	private final boolean mapShow;

	public TrackDialog(Provider<Entry> track, boolean mapShow) {
		super(StringTable.trackTitle);
		this.track = track;
		this.mapShow = mapShow;
	}

	@Override
	public void open(int x, int y, Transition transition) {
		deleteAll();
		Entry entry = track.get();
		setTitleUnlessNull(String.valueOf(entry));
		if (mapShow && Screen.getCanvas() != null) {
			Screen.getCanvas().repaint();
		}
		show();
	}

	@Override
	public void commandAction(Command command, Displayable screen) {
		close();
	}
}
