package javax.microedition.ui;

import android.app.Activity;
import android.app.Dialog;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.util.Vector;

import javax.microedition.a.Alert;
import javax.microedition.midlet.MIDlet;

import shared.onyx.microedition.lcdui.Widget;

/**
 * Display: shows one displayable at a time in the MIDlet activity. A displayable whose view is a
 * View fills the activity (the previous screen is remembered for the back key); one whose view is
 * a Dialog (DialogScreen, Alert) is shown above the current screen.
 */
public class Display {
	public static Display active;
	public static Display instance;

	/** True while the application is closing: nothing more is shown. */
	public boolean closing;
	/** Density bucket: 1 ldpi, 2 mdpi, 3 hdpi, 4 xhdpi, 5 xxhdpi, 6 xxxhdpi. */
	public int densityBucket;
	/** The current displayable. */
	public Displayable current;
	/** The device display. */
	public final android.view.Display deviceDisplay;
	/** The activity's content view that holds the current screen. */
	public final FrameLayout rootView;

	private final Activity activity;
	private final Vector<Displayable> history = new Vector<Displayable>();
	/** The current full-screen displayable (under any dialog). */
	private Displayable base;
	private boolean paused;

	private Display(Activity activity) {
		this.activity = activity;
		deviceDisplay = ((WindowManager) activity.getSystemService(Activity.WINDOW_SERVICE)).getDefaultDisplay();
		int dpi = activity.getResources().getDisplayMetrics().densityDpi;
		densityBucket = dpi <= DisplayMetrics.DENSITY_LOW ? 1 : dpi <= DisplayMetrics.DENSITY_MEDIUM ? 2 : dpi <= DisplayMetrics.DENSITY_HIGH ? 3
				: dpi <= DisplayMetrics.DENSITY_XHIGH ? 4 : dpi <= DisplayMetrics.DENSITY_XXHIGH ? 5 : 6;
		rootView = new FrameLayout(activity);
		activity.setContentView(rootView);
	}

	/** The display of the MIDlet (created on first use). */
	public static synchronized Display getDisplay(MIDlet midlet) {
		if (active == null || active.activity != midlet) {
			active = new Display(midlet);
			instance = active;
		}
		return active;
	}

	public Displayable getCurrent() {
		Displayable cur = current;
		if (cur != null && cur != base && !cur.isShown())
			current = cur = base;
		return cur;
	}

	public void setCurrent(final Displayable next) {
		if (next == null || closing)
			return;
		TaskRunner.instance.runOnUiThread(new Runnable() {
			public void run() {
				show(next, true);
			}
		});
	}

	/** Shows the alert; once it is closed, next becomes current. */
	public void setCurrent(final Alert alert, final Displayable next) {
		alert.setNext(next);
		setCurrent(alert);
	}

	private void show(Displayable next, boolean remember) {
		if (closing)
			return;
		Object view = next.getView();
		if (view instanceof Widget && fendelor.widgets.WidgetService.getInstance() != null) {
			// widgets are pages of the main screen's widget row (without one they fill the screen)
			((Widget) view).show();
			return;
		}
		if (view instanceof Dialog) {
			if (current != null && current != base && current != next)
				current.dismissDialog();
			Displayable before = current;
			current = next;
			((Dialog) view).show();
			// a dialog screen plays its appearing animation (its default when given none)
			next.startAnimation(before, 0, null);
			return;
		}
		if (!(view instanceof View))
			return;
		if (current != null && current != base)
			current.dismissDialog();
		if (next != base) {
			int at = history.indexOf(next);
			if (at >= 0)
				history.setSize(at);
			else if (remember && base != null)
				history.add(base);
			if (base != null)
				base.stopAnimation();
			View v = (View) view;
			if (v.getParent() instanceof ViewGroup)
				((ViewGroup) v.getParent()).removeView(v);
			rootView.removeAllViews();
			rootView.addView(v, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			base = next;
		}
		current = next;
	}

	/** Whether the back key has somewhere to go: a back command or a previous screen. */
	public boolean canGoBack() {
		Displayable cur = getCurrent();
		if (cur instanceof ScreenBase && ((ScreenBase) cur).getBackCommand() != null && ((ScreenBase) cur).getCommandListener() != null)
			return true;
		return !history.isEmpty();
	}

	/** Back key: runs the back command of the current screen, or returns to the previous one. */
	public void onBackKey(int key) {
		Displayable cur = getCurrent();
		if (cur instanceof ScreenBase && ((ScreenBase) cur).handleBack())
			return;
		if (cur instanceof javax.microedition.a.Canvas && ((javax.microedition.a.Canvas) cur).onBack())
			return;
		back(cur);
	}

	/** Leaves the screen for the previous one (a screen below the current one leaves the back stack). */
	public void back(final Displayable screen) {
		TaskRunner.instance.runOnUiThread(new Runnable() {
			public void run() {
				if (screen != null && screen != base) {
					if (current == screen) {
						screen.dismissDialog();
						current = base;
					}
					history.remove(screen);
					return;
				}
				if (history.isEmpty())
					return;
				Displayable prev = history.remove(history.size() - 1);
				show(prev, false);
			}
		});
	}

	/** Pause (true) or no longer paused (false): a paused display stops the screen's animations. */
	public void setPaused(boolean paused) {
		this.paused = paused;
		Displayable cur = current;
		if (paused && cur != null)
			cur.stopAnimation();
	}

	/** Keeps the screen on while true. */
	public void setKeepScreenOn(final boolean keepOn) {
		TaskRunner.instance.runOnUiThread(new Runnable() {
			public void run() {
				if (keepOn)
					activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				else
					activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		});
	}

	/** Releases all screens (the application ends). */
	public void releaseAll(int code) {
		Displayable cur = current;
		if (cur != null && cur != base)
			cur.dismissDialog();
		history.clear();
		base = null;
		current = null;
		rootView.removeAllViews();
	}

	/** Forgets the screens remembered for back. */
	public void clearHistory() {
		history.clear();
	}
}
