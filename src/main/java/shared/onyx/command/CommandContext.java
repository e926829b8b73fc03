package shared.onyx.command;

import fendelor.apps.common.AppContext;

/** What an app command runs with: the app and an optional argument. */
public class CommandContext {
	private final AppContext app;
	private final Object argument;

	public CommandContext(AppContext app, Object argument) {
		this.app = app;
		this.argument = argument;
	}

	public Object getArgument() {
		return argument;
	}
}
