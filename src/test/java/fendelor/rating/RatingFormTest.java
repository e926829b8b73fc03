/*
 * Checks when the rating prompt is due and what its two buttons do, using the VOTING setting. The
 * counter is first reset to "0". Seven ordinary starts are then asked on the first, fourth and
 * seventh, and an update asks at once. The form is then shown twice. "Later" calls onClosed once,
 * returns to the main screen and stores "2". "Rate" opens the store page and stores "-1", after
 * which not even an update asks again.
 */
package fendelor.rating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import shared.onyx.lang.StringTable;

import fendelor.apps.navBrowser.AppHarness;
import fendelor.apps.navBrowser.AppTestRunner;
import fendelor.dialogs.App;
import fendelor.dialogs.DisplayManager;

@RunWith(AppTestRunner.class)
public class RatingFormTest {

	@After
	public void quit() {
		AppHarness.stop();
	}

	/** Asked every third start; later keeps asking, rating now opens the store and ends the asking. */
	@Test
	public void everyThirdTimeLaterOrRateNow() {
		AppHarness h = AppHarness.start();
		// Resetting the counter makes the pattern independent of how many starts were counted
		// before.
		Settings.getInstance().put("VOTING", "0");
		boolean[] asked = new boolean[7];
		for (int i = 0; i < asked.length; i++)
			asked[i] = RatingForm.shouldShowRating(false);
		assertEquals("[true, false, false, true, false, false, true]", java.util.Arrays.toString(asked));
		assertTrue("an update asks at once", RatingForm.shouldShowRating(true));
		assertFalse(RatingForm.shouldShowRating(false));

		final int[] closed = new int[1];
		// The anonymous subclass counts onClosed calls in a one-element array, because a captured
		// local must not be reassigned.
		DisplayManager.getInstance().show(new RatingForm(true) {
			public void onClosed() {
				closed[0]++;
			}
		});
		assertTrue(h.shows(StringTable.ratingRequest));
		assertTrue("links to further apps", h.shows(StringTable.appLink + " Web-Seite"));
		h.click(StringTable.ok); // later
		assertEquals(1, closed[0]);
		assertSame(App.getInstance().mainScreen, AppHarness.screen());
		assertEquals("2", Settings.getInstance().get("VOTING"));

		// Clears earlier activity starts, so the next started activity is the one opened by the
		// rate button.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		DisplayManager.getInstance().show(new RatingForm(true));
		h.click(StringTable.rate);
		assertEquals("market://details?id=fendelor.apps.navBrowser",
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
		assertEquals("-1", Settings.getInstance().get("VOTING"));
		assertFalse("never again, not even after an update", RatingForm.shouldShowRating(true));
	}
}
