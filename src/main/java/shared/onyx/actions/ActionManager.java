package shared.onyx.actions;

import shared.onyx.action.ActionRegistry;
import shared.onyx.app.Unit;

/** The action registry under the name the menu modules use. */
public class ActionManager extends ActionRegistry {
	public void addAction(Unit action) {
		register(action);
	}
}
