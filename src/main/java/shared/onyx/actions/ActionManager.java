package shared.onyx.actions;

import shared.onyx.action.ActionRegistry;
import shared.onyx.app.Category;
import shared.onyx.app.Unit;
import shared.onyx.command.CommandContext;
import shared.onyx.menu.MenuAction;
import shared.onyx.menu.MenuItem;
import shared.onyx.menu.Menus;

import fendelor.apps.common.AppContext;

/** The action registry under the name the menu modules use; menu actions go to the main menu. */
public class ActionManager extends ActionRegistry {
	public void addAction(final Unit action) {
		register(action);
		if (action instanceof Action && action.getInfo().getCategory() == Category.MENU) {
			Menus.getInstance().getMainMenu().addItem(new MenuItem(action.getLabel(), new MenuAction() {
				public void perform(Object context) {
					((Action) action).execute(new CommandContext(AppContext.getInstance(), null), null);
				}
			}), true);
		}
	}
}
