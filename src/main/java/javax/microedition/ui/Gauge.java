/*
 * Item showing a value from 0 to max, either as a horizontal ProgressBar or, when interactive, as
 * a SeekBar whose user moves are stored and reported through notifyStateChanged. The bar is made
 * once in createView, and fill copies max and value into it.
 */
package javax.microedition.ui;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.SeekBar;

/** Gauge: a progress bar (or a slider when interactive) from 0 to max. */
public class Gauge extends Item {
	private final boolean interactive;
	private int max;
	private int value;
	private View view;
	private ProgressBar bar;

	public Gauge(String label, boolean interactive, int max, int value) {
		super(label);
		this.interactive = interactive;
		this.max = max;
		this.value = value;
	}

	public void setValue(int value) {
		// Clamps into 0..max; with max 10, 15 becomes 10 and -3 becomes 0.
		this.value = Math.max(0, Math.min(max, value));
		refill(bar);
	}

	@Override
	protected View createView() {
		if (view == null) {
			if (interactive) {
				SeekBar seek = new SeekBar(context());
				seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					public void onProgressChanged(SeekBar s, int progress, boolean fromUser) {
						// Only user moves are taken, so the setProgress in fill does not report a
						// change.
						if (fromUser) {
							value = progress;
							notifyStateChanged();
						}
					}

					public void onStartTrackingTouch(SeekBar s) {
					}

					public void onStopTrackingTouch(SeekBar s) {
					}
				});
				bar = seek;
			} else {
				bar = new ProgressBar(context(), null, android.R.attr.progressBarStyleHorizontal);
			}
			// fill needs bar, so it runs after the bar is made and before it is framed.
			fill();
			view = frame(bar);
		}
		return view;
	}

	@Override
	protected void fill() {
		// Max is set first so the progress is not cut to an older, smaller max.
		bar.setMax(max);
		bar.setProgress(value);
	}
}
