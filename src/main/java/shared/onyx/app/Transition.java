package shared.onyx.app;

/**
 * How a popup comes onto the screen.
 */
public class Transition {
	public enum Style {
		None, ShiftFromTop
	}

	public final Style style;

	public Transition(Style style) {
		this.style = style;
	}
}
