/*
 * Drives the app's activity through Robolectric and checks how it reacts to Android's life cycle:
 * the start-up permission request, a second launch, going to the background with the GPS service
 * running, display rotation, a failed platform request and quitting while recording. Each test
 * starts the activity through AppHarness and reads the shadowed application for the services it
 * started and stopped and the permissions it asked for. The static AppHarness.stop() after each
 * test ends whatever app the test left running, so one test does not inherit another's state.
 */
package javax.microedition.midlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import javax.microedition.location.LocationService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;

import fendelor.apps.common.AppContext;
import fendelor.apps.navBrowser.AppHarness;
import fendelor.apps.navBrowser.AppTestRunner;
import fendelor.apps.navBrowser.NavBrowser;
import fendelor.dialogs.App;
import shared.onyx.lang.StringTable;

/** The Android life cycle as the app's MIDlet layer hands it on to NavBrowser. */
@RunWith(AppTestRunner.class)
public class MIDletTest {

	/**
	 * Result codes fed to onRequestPermissionsResult, as Android passes one for each asked
	 * permission.
	 */
	private static final int GRANTED = PackageManager.PERMISSION_GRANTED, DENIED = PackageManager.PERMISSION_DENIED;

	@After
	public void quit() {
		// Runs after each test, passed or failed, so the next AppHarness.start() finds no app left
		// over; per the note in the GPS test it also ends the location service started there.
		AppHarness.stop();
	}

	private static ShadowApplication system() {
		// The shadow of the test application records started and stopped services and lets a test
		// grant permissions.
		return shadowOf(RuntimeEnvironment.getApplication());
	}

	@Test
	public void withoutPermissionsTheAppAsksDenyQuitsGrantStarts() {
		AppHarness denied = AppHarness.of(Robolectric.buildActivity(NavBrowser.class).setup());
		assertTrue(denied.shows(StringTable.permissionText));
		denied.click("OK");
		// The same permission names are reused for the second launch, so both launches answer the
		// request the app really made.
		String[] asked = shadowOf(denied.app).getLastRequestedPermission().requestedPermissions;
		// Three answers with the second one denied: one denial is enough for the app to finish.
		denied.app.onRequestPermissionsResult(11, asked, new int[] { GRANTED, DENIED, GRANTED });
		assertTrue(denied.app.isFinishing());
		// Ends the first activity fully before the next launch.
		denied.controller.pause().stop().destroy();

		// The main screen left from the first launch; the wait below needs a different one to show
		// that the granted launch built its own.
		final Object before = App.getInstance().mainScreen;
		AppHarness granted = AppHarness.of(Robolectric.buildActivity(NavBrowser.class).setup());
		granted.click("OK");
		// Granting in the shadow as well makes the app's own permission checks pass, not only the
		// callback.
		system().grantPermissions(asked);
		granted.app.onRequestPermissionsResult(11, asked, new int[] { GRANTED, GRANTED, GRANTED });
		// started up to its map screen (on a fresh install the map list follows it); the test ends
		// the app only once its start-up has shown it
		final AppHarness.Condition onMap = granted.onMainScreen();
		assertTrue(granted.waitFor(new AppHarness.Condition() {
			public boolean met() {
				return App.getInstance().mainScreen != before && onMap.met();
			}
		}));
	}

	@Test
	public void aSecondInstanceIsNotKept() {
		AppHarness h = AppHarness.start();
		// A launch while one instance runs: the test expects both the new and the running activity
		// to finish.
		ActivityController<NavBrowser> second = Robolectric.buildActivity(NavBrowser.class).setup();
		assertTrue(second.get().isFinishing());
		assertTrue(h.app.isFinishing());
		second.pause().stop().destroy();
	}

	@Test
	public void inTheBackgroundTheSessionIsSavedAndTheGpsServiceRunsUntilQuit() {
		AppHarness h = AppHarness.start();
		File state = new File(h.app.getDataPath("app"), "app.state");
		// Deleting the state file first means its presence after stop can only come from this
		// session's save.
		state.delete();
		h.app.connectGps();
		// The service start follows connectGps later, so the test polls until one is queued rather
		// than reading it at once.
		assertTrue(h.waitFor(new AppHarness.Condition() {
			public boolean met() {
				return system().peekNextStartedService() != null;
			}
		}));
		Intent gps = system().getNextStartedService();
		assertEquals(LocationService.class.getName(), gps.getComponent().getClassName());
		LocationService service = javax.microedition.location.DeviceGps.run(gps); // ended by AppHarness.stop()
		Notification shown = shadowOf(service).getLastForegroundNotification();
		assertNotNull(shown);
		// Tapping the foreground notification must lead back to NavBrowser.
		assertEquals(NavBrowser.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
		// Android 12 and later refuse a PendingIntent without it (Robolectric lets it pass)
		assertTrue((shadowOf(shown.contentIntent).getFlags() & PendingIntent.FLAG_IMMUTABLE) != 0);

		// Stopping the activity is what writes the session file.
		h.controller.pause().stop();
		assertTrue(state.isFile());
		h.controller.restart().resume();
		assertTrue(h.waitFor(h.onMainScreen()));
		// Coming back to the foreground must not have stopped the GPS service.
		assertNull(system().getNextStoppedService());

		h.controller.pause().stop().destroy();
		// Lets the work queued by destroy run, so the service stop is recorded before it is read.
		h.settle();
		Intent stopped = system().getNextStoppedService();
		// The null check turns a missing stop into a failed comparison with a message instead of a
		// NullPointerException.
		assertEquals(LocationService.class.getName(), stopped == null ? null : stopped.getComponent().getClassName());
	}

	@Test
	public void upsideDownTheScreenKeepsItsSizeAndALinkNoAppOpensIsLeft() {
		AppHarness h = AppHarness.start();
		int width = MIDlet.getScreenWidth(), height = MIDlet.getScreenHeight();
		// The checks below assume the default display starts in portrait.
		assertTrue(width < height);
		// the device turned upside down: still portrait
		shadowOf(h.app.getWindowManager().getDefaultDisplay()).setRotation(android.view.Surface.ROTATION_180);
		assertEquals(width, MIDlet.getScreenWidth());
		assertEquals(height, MIDlet.getScreenHeight());
		// A quarter turn swaps the sides, so the reported width becomes the old height.
		shadowOf(h.app.getWindowManager().getDefaultDisplay()).setRotation(android.view.Surface.ROTATION_90);
		assertEquals(height, MIDlet.getScreenWidth());

		// a store link on a device without a store app, as a waypoint's link button opens it
		system().checkActivities(true);
		// The failed request returns false and shows a message while the app keeps running.
		assertFalse(h.app.platformRequest("market"));
		assertTrue(h.shows("Fehler"));
		assertFalse(h.app.isFinishing());
	}

	@Test
	public void quittingAsksWhileATrackIsRecorded() {
		AppHarness h = AppHarness.start();
		AppContext.getInstance().startRecording();
		// Two back presses from the main screen lead to the exit question while a track is
		// recorded.
		h.back();
		h.back();
		assertTrue(h.shows(StringTable.confirmExitWhileRecording));
		assertFalse(h.app.isFinishing());
		// Confirming quits, but the finish comes later, so the test waits for it.
		h.click(StringTable.ok);
		assertTrue(h.waitFor(new AppHarness.Condition() {
			public boolean met() {
				return h.app.isFinishing();
			}
		}));
	}
}
