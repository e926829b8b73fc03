package shared.onyx.microedition.lcdui;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import javax.microedition.midlet.MIDlet;
import javax.microedition.ui.Image;
import javax.microedition.ui.Item;
import javax.microedition.ui.Command;

/** Row of a list screen: icon, title and a smaller info text below it. */
public class ListEntry extends Item {
	/** Whatever the list keeps for this row. */
	public Object data;
	/** The row this one is a sub-row of, or null. */
	public ListEntry parent;
	/** Position in the list. */
	public int index = -1;
	/** Commands offered for the row (long press), or null. */
	public Command[] commands;

	private String title;
	private Image icon;
	private String info;
	private final int color;
	private boolean bold;
	private int level;
	private int rating;
	private boolean enabled;
	private LinearLayout view;
	private ImageView iconView;
	private TextView titleView;
	private TextView infoView;

	/**
	 * @param color text colour (ARGB), -1 for the default
	 * @param bold  title in bold
	 */
	public ListEntry(String title, Image icon, String info, int color, boolean bold, boolean enabled) {
		super(null);
		this.title = title;
		this.icon = icon;
		this.info = info;
		this.color = color;
		this.bold = bold;
		this.enabled = enabled;
	}

	public ListEntry(String title, Image icon, String info, int color, boolean enabled) {
		this(title, icon, info, color, false, enabled);
	}

	/** A row with a level (shown as triangles) and a rating (shown as stars), each 0 for none. */
	public ListEntry(String title, Image icon, String info, int level, int rating) {
		this(title, icon, info, -1, false, true);
		this.level = level;
		this.rating = rating;
	}

	public ListEntry(String title, Image icon) {
		this(title, icon, null, -1, false, true);
	}

	public String getTitle() {
		return title;
	}

	public Image getIcon() {
		return icon;
	}

	public boolean isEnabled() {
		return enabled;
	}

	/** A long press on a row of a list that has commands selects the row and offers them. */
	@Override
	protected boolean showCommandMenu(View anchor) {
		javax.microedition.ui.ScreenBase list = getForm();
		if (commands == null || commands.length == 0 || !(list instanceof javax.microedition.a.List))
			return super.showCommandMenu(anchor);
		((javax.microedition.a.List) list).setSelectedIndex(list.indexOf(this), true);
		Command.offer(anchor, commands, 0, list);
		return true;
	}

	/** The row was tapped; true when the row handled it itself (else the list selects it). */
	public boolean select() {
		return false;
	}

	public void set(String title, Image icon) {
		this.title = title;
		this.icon = icon;
		refill(view);
	}

	public void setInfo(String info) {
		this.info = info;
		refill(view);
	}

	@Override
	protected View createView() {
		if (view == null) {
			view = new Row();
			int pad = MIDlet.scaleDensity(6);
			view.setPadding(pad, pad, pad, pad);
			view.setGravity(Gravity.CENTER_VERTICAL);
			iconView = new ImageView(view.getContext());
			view.addView(iconView, new LinearLayout.LayoutParams(MIDlet.scaleDensity(40), MIDlet.scaleDensity(40)));
			LinearLayout texts = new LinearLayout(view.getContext());
			texts.setOrientation(LinearLayout.VERTICAL);
			texts.setPadding(pad, 0, 0, 0);
			titleView = new TextView(view.getContext());
			titleView.setTextSize(18);
			infoView = new TextView(view.getContext());
			infoView.setTextSize(13);
			infoView.setTextColor(Color.DKGRAY);
			texts.addView(titleView);
			texts.addView(infoView);
			view.addView(texts, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			fill();
		}
		return view;
	}

	private class Row extends LinearLayout implements javax.microedition.ui.ItemView {
		Row() {
			super(MIDlet.getActivityContext());
		}

		public Item getItem() {
			return ListEntry.this;
		}
	}

	@Override
	protected void fill() {
		iconView.setImageBitmap(icon != null ? icon.bitmap : null);
		iconView.setVisibility(icon != null ? View.VISIBLE : View.GONE);
		titleView.setText(title);
		titleView.setTypeface(bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
		titleView.setTextColor(!isEnabled() ? Color.GRAY : color == -1 ? Color.BLACK : color);
		StringBuilder marks = new StringBuilder();
		for (int i = 0; i < level; i++)
			marks.append('\u25b2');
		if (level > 0 && rating > 0)
			marks.append(' ');
		for (int i = 0; i < rating; i++)
			marks.append('\u2605');
		String text = info == null ? "" : info;
		if (marks.length() > 0)
			text = text.length() > 0 ? text + "\n" + marks : marks.toString();
		infoView.setText(text);
		infoView.setVisibility(text.length() == 0 ? View.GONE : View.VISIBLE);
		view.setEnabled(isEnabled());
	}

	@Override
	public String toString() {
		return title;
	}
}
