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
	public static Display m;
	public static Display instance;

	/** Runs tasks on the UI thread. */
	public final TaskRunner a = TaskRunner.runner;
	/** True while the application is closing: nothing more is shown. */
	public boolean k;
	/** Density bucket: 1 ldpi, 2 mdpi, 3 hdpi, 4 xhdpi, 5 xxhdpi, 6 xxxhdpi. */
	public int l;
	/** The current displayable. */
	public Displayable o;
	/** The device display. */
	public final android.view.Display d;
	/** The activity's content view that holds the current screen. */
	public final FrameLayout rootView;

	private final Activity activity;
	private final Vector<Displayable> history = new Vector<Displayable>();
	/** The current full-screen displayable (under any dialog). */
	private Displayable base;
	private boolean paused;

	private Display(Activity activity) {
		this.activity = activity;
		d = ((WindowManager) activity.getSystemService(Activity.WINDOW_SERVICE)).getDefaultDisplay();
		int dpi = activity.getResources().getDisplayMetrics().densityDpi;
		l = dpi <= DisplayMetrics.DENSITY_LOW ? 1 : dpi <= DisplayMetrics.DENSITY_MEDIUM ? 2 : dpi <= DisplayMetrics.DENSITY_HIGH ? 3
				: dpi <= DisplayMetrics.DENSITY_XHIGH ? 4 : dpi <= DisplayMetrics.DENSITY_XXHIGH ? 5 : 6;
		rootView = new FrameLayout(activity);
		activity.setContentView(rootView);
	}

	/** The display of the MIDlet (created on first use). */
	public static synchronized Display getDisplay(MIDlet midlet) {
		if (m == null || m.activity != midlet) {
			m = new Display(midlet);
			instance = m;
		}
		return m;
	}

	public static Display a(MIDlet midlet) {
		return getDisplay(midlet);
	}

	/** The current displayable. */
	public Displayable a() {
		return getCurrent();
	}

	public Displayable getCurrent() {
		Displayable cur = o;
		if (cur != null && cur != base && !cur.isShown())
			o = cur = base;
		return cur;
	}

	public void setCurrent(final Displayable next) {
		if (next == null || k)
			return;
		a.a(new Runnable() {
			public void run() {
				show(next, true);
			}
		});
	}

	/** Shows the alert; once it is closed, next becomes current. */
	public void a(final Alert alert, final Displayable next) {
		alert.setNext(next);
		setCurrent(alert);
	}

	private void show(Displayable next, boolean remember) {
		if (k)
			return;
		Object view = next.getView();
		if (view instanceof Widget && fendelor.widgets.WidgetService.getInstance() != null) {
			// widgets are pages of the main screen's widget row (without one they fill the screen)
			((Widget) view).show();
			return;
		}
		if (view instanceof Dialog) {
			if (o != null && o != base && o != next)
				o.dismissDialog();
			Displayable before = o;
			o = next;
			((Dialog) view).show();
			// a dialog screen plays its appearing animation (its default when given none)
			next.startAnimation(before, 0, null);
			return;
		}
		if (!(view instanceof View))
			return;
		if (o != null && o != base)
			o.dismissDialog();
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
		o = next;
	}

	/** Whether the back key has somewhere to go: a back command or a previous screen. */
	public boolean d() {
		Displayable cur = getCurrent();
		if (cur instanceof ScreenBase && ((ScreenBase) cur).getBackCommand() != null && ((ScreenBase) cur).getCommandListener() != null)
			return true;
		return !history.isEmpty();
	}

	/** Back key: runs the back command of the current screen, or returns to the previous one. */
	public void e(int key) {
		Displayable cur = getCurrent();
		if (cur instanceof ScreenBase && ((ScreenBase) cur).handleBack())
			return;
		if (cur instanceof javax.microedition.a.Canvas && ((javax.microedition.a.Canvas) cur).onBack())
			return;
		back(cur);
	}

	/** Leaves the screen for the previous one (a screen below the current one leaves the back stack). */
	public void back(final Displayable screen) {
		a.a(new Runnable() {
			public void run() {
				if (screen != null && screen != base) {
					if (o == screen) {
						screen.dismissDialog();
						o = base;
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
	public void b(boolean paused) {
		this.paused = paused;
		Displayable cur = o;
		if (paused && cur != null)
			cur.stopAnimation();
	}

	/** Keeps the screen on while true. */
	public void a(final boolean keepOn) {
		a.a(new Runnable() {
			public void run() {
				if (keepOn)
					activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				else
					activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		});
	}

	/** Releases all screens (the application ends). */
	public void a(int code) {
		Displayable cur = o;
		if (cur != null && cur != base)
			cur.dismissDialog();
		history.clear();
		base = null;
		o = null;
		rootView.removeAllViews();
	}

	/** Forgets the screens remembered for back. */
	public void clearHistory() {
		history.clear();
	}
}
