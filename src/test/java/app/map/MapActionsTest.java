/*
 * Drives the running app to check map actions end to end. A command registered with the map
 * controller's command registry runs from a map's row menu, gets a toolbar button and has that
 * placement stored in the hot-button setting. The button on the map then runs it a second time. A
 * VisibilityStateManager built later over the same button bar restores the stored placement,
 * refuses unavailable commands and clears the setting once the placement is back at its default.
 */
package app.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import fendelor.apps.common.AppContext;
import fendelor.apps.navBrowser.AppHarness;
import fendelor.dialogs.BarItem;
import fendelor.rating.Settings;
import shared.onyx.app.Category;
import shared.onyx.app.Unit;
import shared.onyx.command.CommandContext;
import shared.onyx.command.ConfigurableCommand;
import shared.onyx.command.Visibility;
import shared.onyx.lang.StringTable;
import shared.onyx.util.IAppCommand;

@RunWith(fendelor.apps.navBrowser.AppTestRunner.class)
public class MapActionsTest {

	/** A toolbar command as a feature registers one. */
	static class Command implements ConfigurableCommand {
		final Unit.Info info;
		/**
		 * The visibility given at construction; getStoredVisibility reports it while setVisibility
		 * changes only visibility.
		 */
		final Visibility stored;
		Visibility visibility;
		/**
		 * Counts execute calls; argument keeps the context argument of the last run.
		 */
		int runs;
		Object argument;

		Command(int id, Visibility visibility, boolean available) {
			info = new Unit.Info(id, "befehl" + id, "Befehl " + id, null, "wp.svg", Category.MENU, available);
			this.visibility = stored = visibility;
		}

		public Unit.Info getInfo() {
			return info;
		}

		public String getLabel() {
			return info.getLabel();
		}

		public Visibility getVisibility() {
			return visibility;
		}

		public EnabledState getEnabledState() {
			return EnabledState.UNDEFINED;
		}

		public void execute(CommandContext context, IAppCommand command) {
			runs++;
			argument = context.getArgument();
		}

		public void setVisibility(Visibility v) {
			visibility = v;
		}

		public Visibility getStoredVisibility() {
			return stored;
		}
	}

	@After
	public void quit() {
		// Ends the app and resets the settings, so the stored hot-button state does not reach the
		// next test.
		AppHarness.stop();
	}

	@Test
	public void aMapActionRunsItsCommandAtTheMapAndPutsItsButtonOnTheToolbar() throws Exception {
		AppHarness h = AppHarness.start();
		MapController c = (MapController) AppContext.getInstance().getMapController();
		Command command = new Command(1, Visibility.NONE, true);
		c.getCommandRegistry().register(command);
		File atlas = MapTestData.install(h, MapTestData.ATLAS, MapTestData.TITLE, "", "");
		MapTestData.openMapList(h);

		h.longClick(MapTestData.TITLE);
		h.click(StringTable.MAP_ACTIONS_TITLE);
		h.click(StringTable.ok);
		assertEquals(1, command.runs);
		// Run from the map list, the argument is the atlas folder path with a trailing slash.
		assertEquals(atlas.getPath() + "/", command.argument);
		// a command without a button gets one once used; the placement is kept
		assertEquals(Visibility.VISIBLE, command.visibility);
		assertEquals("1=1", Settings.getInstance().get("prop.hotbuttonstate").trim());

		// on the map its button sits behind the fixed ones and runs it
		h.click(StringTable.showMap);
		h.waitFor(h.onMainScreen());
		// The middle of the fourth cell of the top row, behind three fixed buttons: with a
		// 48-pixel cell that is x 168, y 24.
		MapTestData.tap(h, 3 * BarItem.cellSize() + BarItem.cellSize() / 2, BarItem.cellSize() / 2);
		assertEquals(2, command.runs);
		// Run from the toolbar, the command gets no argument.
		assertNull(command.argument);

		// a registry built later places the command as stored; an unavailable one is not taken
		VisibilityStateManager registry = new VisibilityStateManager(c.buttonBar);
		Command again = new Command(1, Visibility.NONE, true);
		registry.register(again);
		assertEquals(Visibility.VISIBLE, again.visibility);
		// register returns null for a command whose info marks it unavailable, and it is not kept.
		assertNull(registry.register(new Command(2, Visibility.VISIBLE, false)));
		assertEquals(1, registry.getCommands().length);
		// back at its default placement it is no longer stored
		registry.setVisibility(again, Visibility.NONE);
		// NONE equals the command's stored default, so its entry is dropped and the setting is
		// empty.
		assertTrue(Settings.getInstance().get("prop.hotbuttonstate").trim().isEmpty());
	}
}
