package app.map;

import shared.onyx.action.Action;
import shared.onyx.command.CommandContext;
import shared.onyx.command.ConfigurableCommand;
import shared.onyx.command.Visibility;
import shared.onyx.util.IAppCommand;

/**
 * An action the app's modules registered (and no menu offers, e.g. switching the overlays on and
 * off) as a command of the map's toolbar: its button runs the action.
 */
public class ActionCommand implements ConfigurableCommand {
	private final Action action;
	private Visibility visibility = Visibility.VISIBLE;

	public ActionCommand(Action action) {
		this.action = action;
	}

	@Override
	public Info getInfo() {
		return action.getInfo();
	}

	@Override
	public String getLabel() {
		return action.getLabel();
	}

	@Override
	public Visibility getVisibility() {
		return visibility;
	}

	@Override
	public EnabledState getEnabledState() {
		return EnabledState.UNDEFINED;
	}

	@Override
	public void execute(CommandContext context, IAppCommand command) {
		action.execute(null, context);
	}

	@Override
	public void setVisibility(Visibility visibility) {
		this.visibility = visibility;
	}

	@Override
	public Visibility getStoredVisibility() {
		return Visibility.VISIBLE;
	}
}
