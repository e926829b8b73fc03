package shared.onyx.util;

import shared.onyx.app.AppUnit;
import shared.onyx.command.CommandContext;
import shared.onyx.command.Visibility;

/** An app command shown as a button of the map screen's toolbar. */
public interface IAppCommand extends AppUnit {

	/** Whether the command can run now; UNDEFINED leaves the button as it is. */
	enum EnabledState {
		UNDEFINED, ENABLED, DISABLED;

		public boolean isDefined() {
			return this != UNDEFINED;
		}

		public boolean isEnabled() {
			return this == ENABLED;
		}
	}

	Visibility getVisibility();

	EnabledState getEnabledState();

	void execute(CommandContext context, IAppCommand command) throws Exception;
}
