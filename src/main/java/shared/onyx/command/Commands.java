package shared.onyx.command;

import shared.onyx.util.ActionId;
import shared.onyx.util.IAppCommand;
import shared.onyx.util.IAppCommandRegistry;

/** Lookup of app commands. */
public class Commands {
	/** The registered command for the action (same id), or null. */
	public static IAppCommand find(IAppCommandRegistry registry, ActionId action) {
		if (registry == null || action == null)
			return null;
		String id = String.valueOf(action.getId());
		for (IAppCommand c : registry.getCommands())
			if (c != null && id.equals(String.valueOf(c.getDescriptor().getId())))
				return c;
		return null;
	}
}
