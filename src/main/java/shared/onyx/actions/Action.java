package shared.onyx.actions;

import shared.onyx.app.ActionArgs;
import shared.onyx.app.Category;
import shared.onyx.app.Unit;
import shared.onyx.command.CommandContext;

/** An action of a module that is offered in a category (for example the menu). */
public abstract class Action implements Unit {

	private final String id;
	private final Category category;

	public Action(String id, Category category) {
		this.id = id;
		this.category = category;
	}

	public abstract Object execute(CommandContext context, ActionArgs args);

	public Info getInfo() {
		return new Info(id.hashCode(), id, id, null, null, category, true);
	}

	public String getLabel() {
		return id;
	}
}
