package javax.microedition.ui;

/** ItemCommandListener: implement either a(o, aj) or commandAction(o, aj). */
public interface ItemCommandListener {
	default void a(Command command, Item item) {
		commandAction(command, item);
	}

	default void commandAction(Command command, Item item) {
		a(command, item);
	}
}
