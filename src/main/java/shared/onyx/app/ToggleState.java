package shared.onyx.app;

/** The state of a toggling action. */
public enum ToggleState {
	ON, OFF;

	public static ToggleState of(boolean on) {
		return on ? ON : OFF;
	}
}
