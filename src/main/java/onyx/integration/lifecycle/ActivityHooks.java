/*
 * Passes each life-cycle call on to every Hook in the list, in list order, on the caller's thread.
 */
package onyx.integration.lifecycle;

import java.util.concurrent.CopyOnWriteArrayList;

import android.app.Activity;
import android.content.Intent;

/** Passes the activity's life-cycle events on to integrations that registered a Hook. */
public class ActivityHooks {
	public interface Hook {
		void onCreate(Activity activity);

		void onDestroy(Activity activity);

		void onActivityResult(int requestCode, int resultCode, Intent data);
	}

	/**
	 * Each loop walks a snapshot, so a hook added or removed during a dispatch takes part only
	 * from the next call.
	 */
	private static final CopyOnWriteArrayList<Hook> hooks = new CopyOnWriteArrayList<Hook>();

	public static void onCreate(Activity activity) {
		for (Hook h : hooks)
			h.onCreate(activity);
	}

	public static void onDestroy(Activity activity) {
		for (Hook h : hooks)
			h.onDestroy(activity);
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		for (Hook h : hooks)
			h.onActivityResult(requestCode, resultCode, data);
	}
}
