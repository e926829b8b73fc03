package fendelor.tracking.panels;

import android.widget.TextView;

import javax.microedition.ui.TaskRunner;

import shared.onyx.microedition.lcdui.WidgetView;

import fendelor.tracking.TrackingService;

/**
 * A panel of tracking values: a widget page with lines of text, kept up to date from the tracking
 * service while shown; minimized it shares the screen with the map.
 */
public abstract class Panel extends WidgetView implements TrackingService.Listener {
	protected final TrackingService service;
	private final TextView text;

	protected Panel(String title, TrackingService service) {
		super(title);
		this.service = service;
		text = new TextView(getContext());
		setContentView(text);
	}

	/** The lines shown. */
	protected abstract String getText();

	@Override
	public void show() {
		open(2);
	}

	public void showMinimized() {
		open(1);
	}

	private void open(int mode) {
		setMode(mode);
		service.addListener(this);
		onTrackingChanged();
		super.show();
	}

	@Override
	public void hide() {
		service.removeListener(this);
		super.hide();
	}

	public void onTrackingChanged() {
		final String lines = getText();
		TaskRunner.instance.runOnUiThread(new Runnable() {
			public void run() {
				text.setText(lines);
			}
		});
	}
}
