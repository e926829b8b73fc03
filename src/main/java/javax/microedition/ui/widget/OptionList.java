/*
 * Holds the choices as three parallel lists, each change guarded by the object lock, and redraws
 * by rebuilding every button in fill on the UI thread once the content view exists. A button's
 * listener writes a user change back through select, which itself schedules a rebuild, and then
 * notifies the holding item. The filling flag keeps the button callbacks from acting while fill
 * sets buttons up.
 */
package javax.microedition.ui.widget;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.midlet.MIDlet;
import javax.microedition.ui.FormItem;
import javax.microedition.ui.Selectable;
import javax.microedition.ui.TaskRunner;
import javax.microedition.ui.Image;

/**
 * Choices shown one below the other: radio buttons when exclusive (one selected), check boxes
 * when multiple. Every user change notifies the holding item.
 */
public class OptionList extends FormItem<LinearLayout> implements Selectable {
	private final boolean exclusive;
	private final List<String> texts = new ArrayList<String>();
	private final List<Image> icons = new ArrayList<Image>();
	/**
	 * Same index in all three lists; every add, set and clear keeps their sizes equal.
	 */
	private final List<Boolean> selected = new ArrayList<Boolean>();
	private boolean enabled = true;
	private boolean filling;

	public OptionList(String label, boolean exclusive) {
		super(label);
		this.exclusive = exclusive;
	}

	@Override
	protected View createView() {
		LinearLayout l = new LinearLayout(MIDlet.getActivityContext());
		l.setOrientation(LinearLayout.VERTICAL);
		return l;
	}

	private void changed() {
		// Before the content view is made there are no buttons to rebuild.
		if (getContentView() == null)
			return;
		TaskRunner.instance.runOnUiThread(new Runnable() {
			public void run() {
				fill();
			}
		});
	}

	/**
	 * Holds the same lock as the mutators so the lists cannot change during a rebuild.
	 */
	private synchronized void fill() {
		LinearLayout l = getContentView();
		filling = true;
		l.removeAllViews();
		for (int i = 0; i < texts.size(); i++) {
			final int index = i;
			CompoundButton b = exclusive ? new RadioButton(l.getContext()) : new CheckBox(l.getContext());
			b.setText(texts.get(i));
			Image icon = icons.get(i);
			if (icon != null && icon.bitmap != null)
				b.setCompoundDrawablesWithIntrinsicBounds(null, null, new BitmapDrawable(l.getResources(), icon.bitmap), null);
			b.setChecked(selected.get(i));
			b.setEnabled(enabled);
			b.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton button, boolean checked) {
					if (filling)
						return;
					if (exclusive && !checked) {
						// a radio button is only unselected by selecting another
						filling = true;
						button.setChecked(true);
						filling = false;
						return;
					}
					// The buttons are not in a RadioGroup; for an exclusive list select clears the
					// other entries and schedules a rebuild that unchecks the old radio button.
					select(index, checked);
					notifyStateChanged();
				}
			});
			l.addView(b);
		}
		filling = false;
	}

	@Override
	public synchronized int findIndex(String key, Image icon) {
		texts.add(key);
		icons.add(icon);
		// The first entry of an exclusive list starts selected: adding "a" then "b" gives [true,
		// false].
		selected.add(exclusive && texts.size() == 1);
		changed();
		// Always appends, even for a text already present, and returns the new entry's index.
		return texts.size() - 1;
	}

	@Override
	public int findIndexByKey(String key, String userTag, Image icon) {
		// The user tag is not used.
		return findIndex(key, icon);
	}

	@Override
	public synchronized void clear() {
		texts.clear();
		icons.clear();
		selected.clear();
		changed();
	}

	@Override
	public void setEnabled(boolean enable) {
		super.setEnabled(enable);
		enabled = enable;
		changed();
	}

	@Override
	public synchronized int getCount() {
		return texts.size();
	}

	@Override
	public synchronized String getItem(int index) {
		return texts.get(index);
	}

	@Override
	public synchronized void setItem(int index, String key, Image icon) {
		texts.set(index, key);
		// The selection at the index is kept.
		icons.set(index, icon);
		changed();
	}

	@Override
	public synchronized int getSelectedIndex() {
		// -1 when nothing is selected, as in an empty list; in multiple mode the lowest selected
		// index.
		return selected.indexOf(Boolean.TRUE);
	}

	@Override
	public synchronized boolean isSelected(int index) {
		return selected.get(index);
	}

	@Override
	public synchronized void select(int index, boolean on) {
		if (exclusive) {
			// An exclusive list only changes by selecting another entry.
			if (!on)
				return;
			for (int i = 0; i < selected.size(); i++)
				selected.set(i, i == index);
		} else {
			selected.set(index, on);
		}
		changed();
	}
}
