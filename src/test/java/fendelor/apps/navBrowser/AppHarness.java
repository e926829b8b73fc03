package fendelor.apps.navBrowser;

import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.ui.t;
import javax.microedition.ui.v;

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
		// the next test is a new device: settings come from its own (empty) store
		try {
			java.lang.reflect.Field f = fendelor.rating.Settings.class.getDeclaredField("instance");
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
			shadowOf(Looper.getMainLooper()).idle();
			if (c.met())
				return true;
			sleep(20);
		}
		return false;
	}

	/** Lets the app work for a while (background tasks, posted UI work). */
	public void settle() {
		for (int i = 0; i < 15; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static v screen() {
		return t.m == null ? null : t.m.getCurrent();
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
		while (!view.isClickable() && view.getParent() instanceof View)
			view = (View) view.getParent();
		view.performClick();
		settle();
	}

	public boolean shows(final String text) {
		return waitFor(new Condition() {
			public boolean met() {
				return find(text) != null;
			}
		});
	}

	public void back() {
		app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		settle();
	}

	private View find(String text) {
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
