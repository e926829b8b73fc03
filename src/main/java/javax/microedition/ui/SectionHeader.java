package javax.microedition.ui;

import android.view.View;
import android.widget.TextView;

import javax.microedition.midlet.MIDlet;

/** Spacer or section header: empty space of a size, or a header text. */
public class SectionHeader extends Item {
	private final String text;
	private final int width;
	private final int height;
	private final int space;
	private View view;

	/** Section header. */
	public SectionHeader(String text) {
		this(text, 4);
	}

	/** Section header with the given space (dp) above it. */
	public SectionHeader(String text, int space) {
		super(null);
		this.text = text;
		this.space = space;
		this.width = 0;
		this.height = 0;
	}

	/** Empty space of the size (in pixels). */
	public SectionHeader(int width, int height) {
		super(null);
		this.text = null;
		this.space = 0;
		this.width = width;
		this.height = height;
	}

	@Override
	protected View createView() {
		if (view == null) {
			if (text != null) {
				TextView tv = new TextView(context());
				int pad = MIDlet.scaleDensity(4);
				tv.setPadding(pad, MIDlet.scaleDensity(space), pad, pad);
				tv.setTextColor(0xff144283);
				tv.setTypeface(android.graphics.Typeface.DEFAULT_BOLD);
				tv.setTextSize(17);
				tv.setText(text);
				view = tv;
			} else {
				View space = new View(context());
				space.setMinimumWidth(width);
				space.setMinimumHeight(height);
				view = space;
			}
		}
		return view;
	}

	@Override
	public String toString() {
		return text;
	}
}
