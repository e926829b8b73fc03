package javax.microedition.ui;

/** CommandListener: told when a command of a displayable is chosen. */
public interface CommandListener {
	void commandAction(Command command, Displayable displayable);
}
