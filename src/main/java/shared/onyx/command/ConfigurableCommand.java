package shared.onyx.command;

import shared.onyx.util.IAppCommand;

/** An app command whose button placement the user can change. */
public interface ConfigurableCommand extends IAppCommand {
	void setVisibility(Visibility visibility);

	/** The placement the command has by default. */
	Visibility getStoredVisibility();
}
