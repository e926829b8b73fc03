package shared.onyx.microedition.lcdui;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import javax.microedition.ui.DialogScreen;
import javax.microedition.ui.Form;
import javax.microedition.ui.Item;
import javax.microedition.ui.ItemStateListener;

/**
 * Items side by side: the lighter cells keep their content's width, the cells of the highest weight
 * share the rest (null cells are left out). State changes of the cell items go to the row's
 * observer, or else to the listener of the form or dialog holding the row.
 */
public class Row extends Item {
	public final Cell[] cells;
	private ItemStateListener observer;
	private LinearLayout view;

	public Row(Cell[] cells) {
		super(null);
		int n = 0;
		for (Cell c : cells)
			if (c != null && c.item != null)
				n++;
		this.cells = new Cell[n];
		n = 0;
		for (Cell c : cells)
			if (c != null && c.item != null)
				this.cells[n++] = c;
		ItemStateListener forward = new ItemStateListener() {
			public void itemStateChanged(Item item) {
				ItemStateListener l = observer != null ? observer : stateListener();
				if (l != null)
					l.itemStateChanged(item);
			}
		};
		for (Cell c : this.cells)
			c.item.setItemObserver(forward);
	}

	/** A row of the items, equal shares. */
	public static Row of(Item... items) {
		Cell[] cells = new Cell[items.length];
		for (int i = 0; i < items.length; i++)
			cells[i] = items[i] == null ? null : new Cell(items[i], 1);
		return new Row(cells);
	}

	public static Row of(Cell... cells) {
		return new Row(cells);
	}

	/** State changes of the cells go to this observer. */
	public Row setObserver(ItemStateListener observer) {
		this.observer = observer;
		return this;
	}

	/** Appends the row to the form. */
	public Row addTo(Form form) {
		form.b(this);
		return this;
	}

	@Override
	protected View createView() {
		if (view == null) {
			view = new LinearLayout(context());
			view.setOrientation(LinearLayout.HORIZONTAL);
			view.setGravity(Gravity.CENTER_VERTICAL);
			int heaviest = 0;
			for (Cell c : cells)
				heaviest = Math.max(heaviest, c.weight);
			for (Cell c : cells) {
				View v = c.item.toView();
				if (v.getParent() instanceof ViewGroup)
					((ViewGroup) v.getParent()).removeView(v);
				boolean heavy = c.weight >= heaviest;
				view.addView(v, new LinearLayout.LayoutParams(heavy ? 0 : ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, heavy ? Math.max(1, c.weight) : 0));
			}
		}
		return view;
	}

	@Override
	public View toView() {
		return createView();
	}

	@Override
	public void attachDialog(DialogScreen screen) {
		super.attachDialog(screen);
		for (Cell c : cells)
			c.item.attachDialog(screen);
	}

	@Override
	public void setButtonsEnabled(boolean enabled) {
		for (Cell c : cells)
			c.item.setButtonsEnabled(enabled);
	}
}
