/*
 * Shows ListEntry rows in a vertical list inside a scroll view on a widget page. Rows go into a
 * vector under its lock while their views are attached, cleared and recoloured later by runnables
 * on the UI thread. A tap or a long press on a row first marks it selected; the tap then fires
 * List.SELECT_COMMAND, and the long press offers the row's commands.
 */
package shared.onyx.microedition.lcdui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.Vector;

import javax.microedition.a.List;
import javax.microedition.ui.TaskRunner;
import javax.microedition.ui.Image;
import javax.microedition.ui.Command;

/**
 * A widget page with a list of rows. Tapping a row selects it and sends List.SELECT_COMMAND to
 * the command listener.
 */
public class ListWidget extends WidgetView {
	private final int flags;
	private final Vector<ListEntry> rows = new Vector<ListEntry>();
	private final LinearLayout list;
	/**
	 * -1 means no row is selected; clear() sets it back to -1.
	 */
	private int selected = -1;

	/** @param flags display flags of the list */
	public ListWidget(String title, int flags) {
		super(title);
		this.flags = flags;
		ScrollView scroll = new ScrollView(getContext());
		list = new LinearLayout(getContext());
		list.setOrientation(LinearLayout.VERTICAL);
		scroll.addView(list);
		setContentView(scroll);
	}

	/** A sticky list stays open when a row's action is run (flag bit 0). */
	public boolean isSticky() {
		return (flags & 1) != 0;
	}

	/** Appends a row; returns its index. */
	public int addItem(final ListEntry entry) {
		final int index;
		// The add and the size read share one lock, so concurrent adds get distinct indexes: with
		// 2 rows stored, the new row gets index 2.
		synchronized (rows) {
			rows.add(entry);
			index = rows.size() - 1;
		}
		entry.index = index;
		TaskRunner.instance.runOnUiThread(new Runnable() {
			public void run() {
				View view = entry.toView();
				// An Android view can have only one parent, so it is detached first.
				if (view.getParent() instanceof ViewGroup)
					((ViewGroup) view.getParent()).removeView(view);
				view.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// The index is looked up at tap time, not taken from the captured index.
						setSelected(rows.indexOf(entry), true);
						fire(List.SELECT_COMMAND);
					}
				});
				view.setOnLongClickListener(new View.OnLongClickListener() {
					public boolean onLongClick(View v) {
						final Command[] cmds = entry.commands;
						// Returning false leaves the long press unhandled when the row has no
						// commands.
						if (cmds == null || cmds.length == 0)
							return false;
						setSelected(rows.indexOf(entry), true);
						Command.offer(v, cmds, 0, ListWidget.this);
						return true;
					}
				});
				list.addView(view);
			}
		});
		return index;
	}

	public int addEntry(String text, Image icon) {
		return addItem(new ListEntry(text, icon));
	}

	public int getItemCount() {
		return rows.size();
	}

	public void clear() {
		synchronized (rows) {
			rows.clear();
			selected = -1;
		}
		TaskRunner.instance.runOnUiThread(new Runnable() {
			public void run() {
				list.removeAllViews();
			}
		});
	}

	public void setSelected(final int index, boolean on) {
		// Only turning a selection on is handled; false changes nothing.
		if (!on)
			return;
		selected = index;
		TaskRunner.instance.runOnUiThread(new Runnable() {
			public void run() {
				for (int i = 0; i < list.getChildCount(); i++)
					list.getChildAt(i).setBackgroundColor(i == index ? 0xffcfe0f5 : 0x00000000);
			}
		});
	}

	public int getSelectedIndex() {
		return selected;
	}
}
