package javax.microedition.ui;

/** CommandListener: implement either a(o, v) or commandAction(o, v). */
public interface CommandListener {
	default void a(Command command, Displayable displayable) {
		commandAction(command, displayable);
	}

	default void commandAction(Command command, Displayable displayable) {
		a(command, displayable);
	}
}
