/*
 * Shows one row with a text on the left and a value on the right. createView builds the row only
 * on the first call and keeps it in view, so later calls return the same framed view. fill copies
 * the text and the value into the two text views, which exist only after createView has run.
 */
package shared.onyx.microedition.lcdui;

import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import javax.microedition.midlet.MIDlet;
import javax.microedition.ui.ItemStateListener;
import javax.microedition.ui.Command;

/** A labelled value: the label, a text and the value's text; setValue tells the observer. */
public class ValueItem extends javax.microedition.ui.Item {
	private Object value;
	private String text;
	private LinearLayout view;
	private TextView textView;
	private TextView valueView;

	public ValueItem(String label, Object value) {
		super(label);
		this.value = value;
	}

	public Object getValue() {
		return value;
	}

	public void setText(String text) {
		this.text = text;
		refill(view);
	}

	/** State changes go to the observer. */
	public void setObserver(ItemStateListener observer) {
		setItemObserver(observer);
	}

	/** The item's one command (run by a tap). */
	public void setCommand(Command command) {
		setDefaultCommand(command);
	}

	@Override
	protected View createView() {
		// The row is built once; textView and valueView are set here, and fill needs both to be
		// non-null.
		if (view == null) {
			LinearLayout row = new LinearLayout(context());
			textView = new TextView(context());
			textView.setTextSize(16);
			valueView = new TextView(context());
			valueView.setTextSize(16);
			valueView.setTextColor(0xff144283);
			valueView.setPadding(MIDlet.scaleDensity(8), 0, 0, 0);
			// Zero width with weight 1 gives the text all the space that the value, at its natural
			// width, leaves free.
			row.addView(textView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			row.addView(valueView);
			textView.setTextColor(Color.BLACK);
			view = frame(row);
			fill();
		}
		return view;
	}

	@Override
	protected void fill() {
		textView.setText(text);
		// A null value shows as an empty string, not as "null".
		valueView.setText(value == null ? "" : String.valueOf(value));
	}
}
