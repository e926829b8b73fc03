/*
 * Shows a label with a text below it. createView builds the view once: a TextView inside
 * Item.frame, after which fill copies in the text, colour, font and visibility. Each setter stores
 * its value and then calls refill(view), which does nothing until the view exists.
 */
package javax.microedition.ui;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/** StringItem: a label and a text. */
public class StringItem extends Item {
	private String text;
	private int textColor = Color.BLACK;
	private Typeface font;
	private boolean shown = true;
	private LinearLayout view;
	private TextView textView;

	public StringItem(String label, String text) {
		super(label);
		this.text = text;
	}

	/** Sets the text. */
	public void b(String text) {
		setText(text);
	}

	public void setText(String text) {
		this.text = text;
		refill(view);
	}

	/** Text colour (ARGB). */
	public void setTextColor(int argb) {
		textColor = argb;
		refill(view);
	}

	/** Font of the text. */
	public void setFont(Typeface font) {
		this.font = font;
		refill(view);
	}

	/** Shows (true) or hides the item. */
	public void setVisible(boolean shown) {
		this.shown = shown;
		refill(view);
	}

	@Override
	protected View createView() {
		if (view == null) {
			textView = new TextView(context());
			textView.setTextSize(16);
			view = frame(textView);
			view.setFocusable(true);
			// Values set before the view existed appear here, because refill skipped them.
			fill();
		}
		return view;
	}

	@Override
	protected void fill() {
		textView.setText(text);
		textView.setTextColor(textColor);
		// With a null or empty text only the label remains visible.
		textView.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
		if (font != null)
			textView.setTypeface(font);
		view.setVisibility(shown ? View.VISIBLE : View.GONE);
	}

	@Override
	public String toString() {
		return text;
	}
}
