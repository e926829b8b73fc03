/*
 * Base for module actions: it keeps an id and a mode that can change, works out an on/off state
 * from that mode, and describes itself as a menu-category unit whose label is a yes/no word.
 */
package shared.onyx.action;

import shared.onyx.app.Category;
import shared.onyx.app.ToggleState;
import shared.onyx.app.Unit;
import shared.onyx.command.CommandContext;

/** An action of a module (for example switching overlays on and off). */
public abstract class Action implements Unit {

	private final String id;
	private ActionMode mode;

	public Action(String id, ActionMode mode) {
		this.id = id;
		this.mode = mode;
	}

	public abstract Object execute(ActionTrigger trigger, CommandContext context);

	public void setMode(ActionMode mode) {
		this.mode = mode;
	}

	public ToggleState getState() {
		// Only ACTIVE passes true; TOGGLE and a null mode both pass false to ToggleState.of.
		return ToggleState.of(mode == ActionMode.ACTIVE);
	}

	public Info getInfo() {
		// The id's hash code serves as the numeric id, and the id string is given for both text
		// fields.
		return new Info(id.hashCode(), id, id, null, null, Category.MENU, true);
	}

	public String getLabel() {
		// Index 0 of YES_NO is used when ON, index 1 for every other state.
		return getState() == ToggleState.ON ? shared.onyx.lang.StringTable.YES_NO[0] : shared.onyx.lang.StringTable.YES_NO[1];
	}
}
