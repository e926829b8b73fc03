package fendelor.nms;

import shared.onyx.geo.GeoPoint;

import fendelor.dialogs.CloseListener;
import fendelor.dialogs.UiTask;

/**
 * Sends a position to contacts: the NMS dialog preset with the position and, if set, the
 * receiver. Closing the dialog calls the close listener.
 */
public class NmsSendScreen {
	private final NmsSearchDialog dialog;

	private NmsSendScreen(NmsSearchDialog dialog) {
		this.dialog = dialog;
	}

	public static NmsSendScreen create(final CloseListener listener, GeoPoint position) {
		return new NmsSendScreen(NmsSearchDialog.open(new UiTask() {
			@Override
			public void perform() {
				listener.onClose();
			}
		}, NmsContact.toSample(position)));
	}

	public void setTarget(NmsContact target) {
		dialog.setAddress(target.getAddress());
	}

	public void show() {
		dialog.updateView();
	}

	public static void release() {
		NmsSearchDialog.clearInstance();
	}
}
