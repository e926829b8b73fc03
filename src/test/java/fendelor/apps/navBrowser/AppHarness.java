package fendelor.apps.navBrowser;

import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.ui.Display;
import javax.microedition.ui.Displayable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import android.view.WindowManagerGlobal;

import android.Manifest;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fendelor.dialogs.App;

/**
 * Drives the app as a user does in tests (under AppTestRunner): starts NavBrowser, lets the main
 * looper and the background work run, reads the texts of all windows (screen and dialogs) and
 * clicks views by their text.
 */
public class AppHarness {

	public final ActivityController<NavBrowser> controller;
	public final NavBrowser app;
	/** The harness of the app started last; the next start ends it first (tests share the JVM). */
	private static AppHarness current;

	private AppHarness(ActivityController<NavBrowser> controller) {
		this.controller = controller;
		this.app = controller.get();
	}

	/** Starts the app with its permissions granted and waits for the main map screen. */
	public static AppHarness start() {
		if (current != null && !current.app.isDestroyed())
			current.controller.pause().stop().destroy();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
		boolean fresh = fendelor.rating.Settings.getInstance().getInt("maps_hash", 0) == 0;
		AppHarness h = current = new AppHarness(Robolectric.buildActivity(NavBrowser.class).setup());
		h.waitFor(h.onMainScreen());
		if (fresh && h.waitFor(new Condition() {
			public boolean met() {
				return screen() != App.getInstance().mainScreen;
			}
		})) {
			// on a fresh install the map list follows once the maps are scanned: the user leaves it
			h.back();
			h.waitFor(h.onMainScreen());
		}
		return h;
	}

	/** Takes over an app the test launched itself (e.g. without permissions); stop() ends it. */
	public static AppHarness of(ActivityController<NavBrowser> controller) {
		if (current != null && !current.app.isDestroyed())
			current.controller.pause().stop().destroy();
		return current = new AppHarness(controller);
	}

	public Condition onMainScreen() {
		return new Condition() {
			public boolean met() {
				return screen() != null && screen() == App.getInstance().mainScreen;
			}
		};
	}

	/** Ends the app started last, if it still runs (call it in @After: tests share the JVM). */
	public static void stop() {
		if (current != null && !current.app.isDestroyed())
			current.controller.pause().stop().destroy();
		current = null;
		// the app's stop of the location service runs, and the service ends as Android ends it
		shadowOf(Looper.getMainLooper()).idle();
		javax.microedition.location.DeviceGps.stopService();
		// the next test is a new device: settings come from its own (empty) store
		try {
			java.lang.reflect.Field f = fendelor.rating.Settings.class.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
			// ... and its own hardware (features read once)
			for (Class<?> c : new Class<?>[] { fendelor.apps.common.DeviceInfo.class, fendelor.apps.common.DeviceCapabilities.class,
					fendelor.apps.common.Features.class }) {
				f = c.getDeclaredField("instance");
				f.setAccessible(true);
				f.set(null, null);
			}
			f = javax.microedition.midlet.MIDlet.class.getDeclaredField("hasTelephony");
			f.setAccessible(true);
			f.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	public interface Condition {
		boolean met();
	}

	/** Runs the main looper (and lets background threads work) until the condition holds; false after 10 s. */
	public boolean waitFor(Condition c) {
		for (int i = 0; i < 500; i++) {
			// the app's clock runs along, so posts delayed by a few ms (UI transitions) happen
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
			if (c.met())
				return true;
			sleep(20);
		}
		return false;
	}

	/** Lets the app work for a while (background tasks, posted UI work). */
	public void settle() {
		for (int i = 0; i < 15; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
			sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static Displayable screen() {
		return Display.active == null ? null : Display.active.getCurrent();
	}

	/** The texts shown in all windows, top window last. */
	public List<String> texts() {
		List<String> out = new ArrayList<String>();
		for (View root : WindowManagerGlobal.getInstance().getWindowViews())
			collect(root, out);
		return out;
	}

	/** Waits until a view shows the text; then clicks it (or the nearest clickable parent). */
	public void click(final String text) {
		if (!waitFor(new Condition() {
			public boolean met() {
				return find(text) != null;
			}
		}))
			throw new AssertionError("no view shows \"" + text + "\" in " + texts());
		View view = find(text);
		while (!view.isClickable() && view.getParent() instanceof View) {
			if (view.getParent() instanceof android.widget.Spinner) {
				// the shown choice of a spinner: opens its list of choices
				((View) view.getParent()).performClick();
				settle();
				return;
			}
			if (view.getParent() instanceof android.widget.AdapterView) {
				// a row of an Android list (list dialog, popup menu)
				android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view.getParent();
				int pos = list.getPositionForView(view);
				list.performItemClick(view, pos, list.getItemIdAtPosition(pos));
				settle();
				return;
			}
			view = (View) view.getParent();
		}
		view.performClick();
		settle();
	}

	/** Like click, with a long press (the item's command menu). */
	public void longClick(final String text) {
		if (!shows(text))
			throw new AssertionError("no view shows \"" + text + "\" in " + texts());
		View view = find(text);
		while (!view.isLongClickable() && view.getParent() instanceof View)
			view = (View) view.getParent();
		view.performLongClick();
		settle();
	}

	/** Clicks the n-th (from 0, in screen order) view of the top window showing the text (the same text shown twice). */
	public void click(final String text, final int n) {
		final List<View> found = new ArrayList<View>();
		if (!waitFor(new Condition() {
			public boolean met() {
				found.clear();
				List<View> roots = WindowManagerGlobal.getInstance().getWindowViews();
				findAll(roots.get(roots.size() - 1), text, found);
				return found.size() > n;
			}
		}))
			throw new AssertionError("no view " + n + " shows \"" + text + "\" in " + texts());
		View view = found.get(n);
		while (!view.isClickable() && view.getParent() instanceof View)
			view = (View) view.getParent();
		view.performClick();
		settle();
	}

	/** Types the text into the first edit field after the view showing the label (topmost window showing it), then ends the edit (done key). */
	public void type(String label, String text) {
		if (!shows(label))
			throw new AssertionError("no view shows \"" + label + "\" in " + texts());
		List<View> roots = WindowManagerGlobal.getInstance().getWindowViews();
		for (int i = roots.size() - 1; i >= 0; i--) {
			List<View> views = new ArrayList<View>();
			findAll(roots.get(i), null, views);
			boolean after = false;
			for (View v : views) {
				if (after && v instanceof android.widget.EditText) {
					((android.widget.EditText) v).setText(text);
					// the keyboard's done key ends the edit
					((android.widget.EditText) v).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
					settle();
					return;
				}
				after |= label.equals(((TextView) v).getText().toString());
			}
		}
		throw new AssertionError("no field after \"" + label + "\"");
	}

	private static void findAll(View view, String text, List<View> out) {
		// text null: every text view
		if (view.isShown() && view instanceof TextView && (text == null || text.equals(((TextView) view).getText().toString())))
			out.add(view);
		if (view.isShown() && view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				findAll(((ViewGroup) view).getChildAt(i), text, out);
	}

	public boolean shows(final String text) {
		return waitFor(new Condition() {
			public boolean met() {
				return find(text) != null;
			}
		});
	}

	/** Types the text into the index-th text field shown in the top window (0 = the first). */
	public void type(int index, String text) {
		List<android.widget.EditText> fields = new ArrayList<android.widget.EditText>();
		List<View> roots = WindowManagerGlobal.getInstance().getWindowViews();
		collectFields(roots.get(roots.size() - 1), fields);
		fields.get(index).setText(text);
		settle();
	}

	private static void collectFields(View view, List<android.widget.EditText> out) {
		if (!view.isShown())
			return;
		if (view instanceof android.widget.EditText)
			out.add((android.widget.EditText) view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collectFields(((ViewGroup) view).getChildAt(i), out);
	}

	/** A finger's tap at x, y of the app's window (e.g. a button drawn on the map canvas). */
	public void tap(int x, int y) {
		long now = android.os.SystemClock.uptimeMillis();
		app.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		app.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
		settle();
	}

	public void back() {
		app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		settle();
	}

	public View find(String text) {
		List<View> roots = WindowManagerGlobal.getInstance().getWindowViews();
		for (int i = roots.size() - 1; i >= 0; i--) {
			View v = find(roots.get(i), text);
			if (v != null)
				return v;
		}
		return null;
	}

	private static View find(View view, String text) {
		if (!view.isShown())
			return null;
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	private static void collect(View view, List<String> out) {
		if (!view.isShown())
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			out.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), out);
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
