/*
 * Supplies a spinner with its choices: each Entry pairs a text with an optional image, and the
 * entries are kept in the public items list. append, set and removeAll change the list on the
 * calling thread, then post notifyDataSetChanged to the UI thread through TaskRunner so the
 * spinner reloads. getView draws both the closed spinner and each drop-down row as a TextView,
 * with the icon at its left and the spinner's enabled state copied onto it.
 */
package javax.microedition.ui;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.midlet.MIDlet;

/** Adapter of the choices (text + icon) of a spinner. */
public class ItemAdapter extends BaseAdapter implements SpinnerAdapter {
	/** One choice. */
	public static class Entry {
		String text;
		Image icon;

		Entry(String text, Image icon) {
			this.text = text;
			this.icon = icon;
		}

		public String getText() {
			return text;
		}
	}

	public final List<Entry> items = new ArrayList<Entry>();
	private final Context context;
	private final Spinner spinner;
	private int textColor = 0xff000000;

	public ItemAdapter(Context context, Spinner spinner) {
		this.context = context;
		this.spinner = spinner;
	}

	public void setTextColor(int color) {
		textColor = color;
	}

	/** Appends a choice; returns its index. */
	public int append(String text, Image icon) {
		items.add(new Entry(text, icon));
		changed();
		// The new entry is last, so the first append returns 0, the second 1.
		return items.size() - 1;
	}

	public void set(int index, String text, Image icon) {
		items.set(index, new Entry(text, icon));
		changed();
	}

	public void removeAll() {
		items.clear();
		changed();
	}

	private void changed() {
		TaskRunner.instance.runOnUiThread(new Runnable() {
			public void run() {
				notifyDataSetChanged();
			}
		});
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused only when it is a TextView; anything else gets a fresh one.
		TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		int pad = MIDlet.scaleDensity(6);
		tv.setPadding(pad, pad, pad, pad);
		tv.setTextColor(textColor);
		tv.setTextSize(18);
		Entry e = items.get(position);
		tv.setText(e.text);
		tv.setCompoundDrawablePadding(pad);
		// The icon is drawn only when both the Image and its bitmap exist; otherwise null clears
		// any icon left on a reused view.
		tv.setCompoundDrawablesWithIntrinsicBounds(e.icon != null && e.icon.bitmap != null
				? new BitmapDrawable(context.getResources(), e.icon.bitmap) : null, null, null, null);
		// Copying the spinner's state greys the rows out while the spinner is disabled.
		tv.setEnabled(spinner.isEnabled());
		return tv;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getView(position, convertView, parent);
	}
}
