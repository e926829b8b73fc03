package javax.microedition.ui;

/** ItemCommandListener: told when a command of an item is chosen. */
public interface ItemCommandListener {
	void commandAction(Command command, Item item);
}
