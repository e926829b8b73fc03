package javax.microedition.ui;

/** ItemCommandListener: implement either a(o, aj) or commandAction(o, aj). */
public interface al {
	default void a(o command, aj item) {
		commandAction(command, item);
	}

	default void commandAction(o command, aj item) {
		a(command, item);
	}
}
