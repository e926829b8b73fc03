package shared.onyx.util;

import javax.microedition.ui.Command;

import shared.onyx.lang.StringTable;

/** Makes the commands screens share. */
public class CommandFactory {

	public static final CommandFactory instance = new CommandFactory();

	/** The command that chooses the selected list entry. */
	public Command createSelectCommand() {
		return new Command(StringTable.select, 8, 1);
	}
}
