package javax.microedition.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import android.os.Looper;

import fendelor.apps.navBrowser.AppHarness;
import fendelor.apps.navBrowser.AppTestRunner;
import fendelor.dialogs.DisplayManager;
import fendelor.dialogs.DisplayManager.Widgets;
import fendelor.rating.Settings;
import fendelor.widgets.WidgetService;
import onyx.microedition.lcdui.PageWidget;
import shared.onyx.microedition.lcdui.WidgetEvent;
import shared.onyx.microedition.lcdui.WidgetView;

/** The view modes of the main map screen's widget row, switched with its mode button. */
@RunWith(AppTestRunner.class)
public class WidgetScreenTest {

	@After
	public void quit() {
		AppHarness.stop();
	}

	/** Presses the mode button (it shows the current mode) and lets the switch run. */
	private static WidgetScreen press(AppHarness h, String button) {
		h.click(button);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		h.settle();
		return WidgetService.getInstance().getScreen();
	}

	@Test
	public void theModeButtonCyclesMapWidgetsAndBothAndTheModeComesBackAtTheNextStart() {
		AppHarness h = AppHarness.start();
		WidgetScreen screen = WidgetService.getInstance().getScreen();
		assertEquals(0, screen.getCurrentWidgetMode());
		assertFalse(screen.isIconBarShown());
		// the row takes a share of the screen's height, a smaller one with the setting not "0"
		int tall = WidgetScreen.getWidgetsHeight();
		Settings.getInstance().set("widget.height", "1");
		int low = WidgetScreen.getWidgetsHeight();
		assertTrue(tall + " " + low, low < tall && Math.abs(low * 3.5f - tall * 2.5f) <= 3.5f);

		// map and widget row
		press(h, "\u25a4");
		assertEquals(1, screen.getCurrentWidgetMode());
		assertTrue(screen.isIconBarShown() && screen.isOverlayAttached());
		assertEquals("1", Settings.getInstance().get("widget.vmode"));
		// widgets only: the map layers are taken off
		press(h, "\u25a5");
		assertEquals(2, screen.getCurrentWidgetMode());
		assertFalse(screen.isOverlayAttached());
		assertEquals("2", Settings.getInstance().get("widget.vmode"));
		// map only
		press(h, "\u25a6");
		assertEquals(0, screen.getCurrentWidgetMode());
		assertTrue(screen.isOverlayAttached() && !screen.isIconBarShown());
		press(h, "\u25a4");
		press(h, "\u25a5");

		// the next start shows the map again, with the widget row
		h = AppHarness.start();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		h.settle();
		screen = WidgetService.getInstance().getScreen();
		assertEquals(1, screen.getCurrentWidgetMode());
		assertTrue(screen.isIconBarShown() && screen.isOverlayAttached());
		assertTrue(h.shows("\u25a5"));
	}

	@Test
	public void widgetsShownByTheProgramArePagesOfTheRowUntilClosed() {
		AppHarness h = AppHarness.start();
		WidgetScreen screen = WidgetService.getInstance().getScreen();
		final List<WidgetEvent> events = new ArrayList<WidgetEvent>();
		WidgetView tours = new WidgetView("Touren") {
			public void onEvent(WidgetEvent event) {
				events.add(event);
			}
		};
		WidgetView speed = new WidgetView("Tempo") {
		};
		tours.show();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(1, screen.getCurrentWidgetMode());
		assertEquals(1, screen.getWidgetSize());
		assertEquals(Arrays.asList(WidgetEvent.SHOWN), events);
		assertTrue(h.shows("Touren"));

		// a second page: the pages show the way to their neighbour; the one shown is kept with the session
		speed.show();
		assertTrue(h.shows("Touren \u203a") && h.shows("\u2039 Tempo"));
		Widgets session = DisplayManager.getInstance().getWidgets();
		assertEquals(speed.getWidgetId(), session.getState());
		session.restoreState(tours.getWidgetId());
		h.settle();
		assertEquals(tours.getWidgetId(), screen.getCurrentWidgetId());

		// closing a page takes it out of the row and shows the map alone
		h.click("x");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(Arrays.asList(WidgetEvent.SHOWN, WidgetEvent.HIDDEN), events);
		assertEquals(1, screen.getWidgetSize());
		assertEquals(0, screen.getCurrentWidgetMode());
		assertEquals(PageWidget.SINGLE, speed.getEdge());

		// from the map alone, a page shown on its own (as a tracking panel) fills the screen
		WidgetView panel = new WidgetView("Tafel") {
		};
		panel.setMode(2);
		panel.show();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		h.settle();
		assertEquals(2, screen.getCurrentWidgetMode());
		assertFalse(screen.isOverlayAttached());
		assertTrue(h.texts().toString(), h.texts().toString().contains("Tafel"));
	}
}
