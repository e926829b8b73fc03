package shared.onyx.microedition.lcdui;

/** A value of an item changed. */
public class ValueChangeEvent {
	private final Object source;

	public ValueChangeEvent(Object source) {
		this.source = source;
	}
}
