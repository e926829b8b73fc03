package onyx.layers;

import android.content.Context;
import android.widget.FrameLayout;

import shared.onyx.microedition.lcdui.Layer;

/** The background layer of the main screen (lowest z position, kept when hidden). */
public class BackgroundLayer extends FrameLayout implements Layer {
	public BackgroundLayer(Context context) {
		super(context);
	}

	public int getLayerZPosition() {
		return 0;
	}

	public boolean isRemovedOnHide() {
		return false;
	}
}
