package shared.onyx.util;

import shared.onyx.command.Visibility;

/** The app commands of the toolbar and where each is placed. */
public interface IAppCommandRegistry {

	/** Adds the command (null when it is not available). */
	IAppCommand register(IAppCommand command) throws Exception;

	void setVisibility(IAppCommand command, Visibility visibility);

	IAppCommand[] getCommands();

	/** Builds the toolbar again from the commands and their placement. */
	void rebuild() throws Exception;
}
