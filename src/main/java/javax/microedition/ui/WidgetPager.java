/*
 * Keeps the pages in a LinearLayout row inside a horizontal scroll view and tracks which page is
 * current. Free scrolling updates the current page from the scroll position in onScrollChanged.
 * With paging on, a touch up or cancel picks the page in turnPage and scrolls to it through
 * setCurrentView and scrollToCurrent. Every change of the current page or of the pages calls the
 * WidgetListener through changed().
 */
package javax.microedition.ui;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import javax.microedition.midlet.MIDlet;

import onyx.microedition.lcdui.PageWidget;
import shared.onyx.app.WidgetListener;
import shared.onyx.microedition.lcdui.WidgetSystemTouchListener;
import shared.onyx.microedition.lcdui.WidgetView;

/**
 * Horizontal pager over the row of widget pages (its one child). With paging on, a drag of more
 * than 1/turnDivisor of the page width turns to the neighbour page, else it snaps back.
 */
public class WidgetPager extends HorizontalScrollView {
	private final int turnDivisor;
	private boolean paging;
	private View current;
	private WidgetListener listener;
	private WidgetSystemTouchListener touchListener;
	private float downX;

	public WidgetPager(int turnDivisor) {
		super(MIDlet.getActivityContext());
		// Values below 1 become 1, so turnPage never divides by zero; a divisor of 1 means a drag
		// must exceed the whole page width.
		this.turnDivisor = Math.max(1, turnDivisor);
		setHorizontalScrollBarEnabled(false);
		// Starts at the widget size with paging off.
		restoreLayout();
	}

	private LinearLayout row() {
		// Null until the row is added; the first child is assumed to be a LinearLayout.
		return getChildCount() > 0 ? (LinearLayout) getChildAt(0) : null;
	}

	public void setListener(WidgetListener listener) {
		this.listener = listener;
	}

	public void setWidgetSystemTouchListener(WidgetSystemTouchListener listener) {
		touchListener = listener;
	}

	/** The page in view, or null. */
	public View getCurrentView() {
		LinearLayout row = row();
		// A stored page that is no longer in the row (or none at all) falls back to the first
		// page.
		if (current != null && row != null && row.indexOfChild(current) >= 0)
			return current;
		return row != null && row.getChildCount() > 0 ? row.getChildAt(0) : null;
	}

	public void setCurrentView(View view) {
		current = view;
		scrollToCurrent();
		changed();
	}

	public void setCurrentWidgetById(String id) {
		View v = findPage(id);
		if (v != null)
			setCurrentView(v);
	}

	private View findPage(String id) {
		LinearLayout row = row();
		if (row == null || id == null)
			return null;
		for (int i = 0; i < row.getChildCount(); i++) {
			View v = row.getChildAt(i);
			// Only PageWidget pages can match, and the first page with an equal id wins.
			if (v instanceof PageWidget && id.equals(((PageWidget) v).getWidgetId()))
				return v;
		}
		return null;
	}

	/** The widget page with the id, or null. */
	public WidgetView findWidget(String id) {
		View v = findPage(id);
		return v instanceof WidgetView ? (WidgetView) v : null;
	}

	public boolean contains(View view) {
		LinearLayout row = row();
		return row != null && row.indexOfChild(view) >= 0;
	}

	@Override
	public void removeView(View view) {
		LinearLayout row = row();
		// Pages are children of the row, not of this view, so they are removed there; clearing
		// current makes getCurrentView fall back to the first page.
		if (row != null && row.indexOfChild(view) >= 0) {
			row.removeView(view);
			if (current == view)
				current = null;
			changed();
		} else {
			super.removeView(view);
		}
	}

	/** Back to the widget size, free scrolling. */
	public void restoreLayout() {
		setLayoutParams(new LinearLayout.LayoutParams(WidgetScreen.getWidgetsWidth(), WidgetScreen.getWidgetsHeight()));
		paging = false;
	}

	public void setPaging(boolean paging) {
		this.paging = paging;
	}

	public void scrollToCurrent() {
		// Posted, so the current page and its left edge are read when the runnable runs, not at
		// the time of the call.
		post(new Runnable() {
			public void run() {
				View v = getCurrentView();
				if (v != null)
					smoothScrollTo(v.getLeft(), 0);
			}
		});
	}

	private void changed() {
		if (listener != null)
			listener.onWidgetsChanged();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (touchListener != null)
			touchListener.onWidgetSystemTouched(ev);
		if (ev.getAction() == MotionEvent.ACTION_DOWN)
			downX = ev.getX();
		if (paging && (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL)) {
			// The release is consumed and not passed to the scroll view, so its own fling does not
			// run; the smooth scroll from setCurrentView settles the page.
			turnPage(downX - ev.getX());
			return true;
		}
		return super.onTouchEvent(ev);
	}

	private void turnPage(float dragged) {
		LinearLayout row = row();
		View cur = getCurrentView();
		if (row == null || cur == null)
			return;
		int i = row.indexOfChild(cur);
		// Example: a 480 px page with divisor 4 gives 120; a 150 px drag moves one page, a 100 px
		// drag keeps the page, and setCurrentView still scrolls back and notifies.
		int threshold = Math.max(1, cur.getWidth() / turnDivisor);
		if (dragged > threshold && i < row.getChildCount() - 1)
			i++;
		else if (-dragged > threshold && i > 0)
			i--;
		setCurrentView(row.getChildAt(i));
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (paging)
			return;
		LinearLayout row = row();
		if (row == null)
			return;
		// without paging, the page nearest to the left edge counts as current
		for (int i = 0; i < row.getChildCount(); i++) {
			View v = row.getChildAt(i);
			// The first page whose middle is at or right of the scroll x counts. Example: 480 px
			// pages at l = 300: page 0 ends at 480, middle 240, too far left; page 1's middle 720
			// qualifies.
			if (v.getRight() - v.getWidth() / 2 >= l) {
				if (v != current) {
					current = v;
					changed();
				}
				break;
			}
		}
	}

	@Override
	public void addView(View child) {
		super.addView(child);
		// Only group children such as the page row trigger a notification.
		if (child instanceof ViewGroup)
			changed();
	}
}
