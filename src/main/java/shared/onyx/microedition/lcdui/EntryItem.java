package shared.onyx.microedition.lcdui;

/** A selectable row of a chooser (an action item the chooser can tell apart from its other items). */
public class EntryItem extends ActionItem {
	public EntryItem(String label) {
		super(label);
	}
}
