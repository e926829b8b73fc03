package onyx.microedition.lcdui;

import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import javax.microedition.midlet.MIDlet;
import javax.microedition.ui.ButtonBackground;
import javax.microedition.ui.TaskRunner;

/**
 * Overlay of the main screen with the button that switches the view mode (0 map, 1 map and
 * widgets, 2 widgets): each press goes to the next mode. While the 3D button takes its corner
 * (threeDButtonMode), the button moves to the other side.
 */
public abstract class ModeSwitchOverlay extends FrameLayout {
	public boolean threeDButtonMode;
	private int mode;
	private final Button button;

	protected ModeSwitchOverlay() {
		super(MIDlet.getActivityContext());
		button = new Button(getContext());
		button.setBackgroundDrawable(ButtonBackground.forColor(0xc0144283));
		button.setTextColor(0xffffffff);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				applyMode((mode + 1) % 3);
			}
		});
		addView(button);
		refresh();
	}

	/** Switches the screen to the view mode. */
	public abstract void applyMode(int mode);

	/** Shows which mode is on. */
	public void showMode(int mode) {
		this.mode = mode;
		refresh();
	}

	public void refresh() {
		TaskRunner.instance.runOnUiThread(new Runnable() {
			public void run() {
				int size = MIDlet.scaleDensity(44);
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size,
						Gravity.BOTTOM | (threeDButtonMode ? Gravity.LEFT : Gravity.RIGHT));
				int m = MIDlet.scaleDensity(6);
				lp.setMargins(m, m, m, m);
				button.setLayoutParams(lp);
				button.setText(mode == 0 ? "\u25a4" : mode == 1 ? "\u25a5" : "\u25a6");
			}
		});
	}
}
