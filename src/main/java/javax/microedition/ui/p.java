package javax.microedition.ui;

/** CommandListener: implement either a(o, v) or commandAction(o, v). */
public interface p {
	default void a(o command, Displayable displayable) {
		commandAction(command, displayable);
	}

	default void commandAction(o command, Displayable displayable) {
		a(command, displayable);
	}
}
