package shared.onyx.command;

/** Where an app command's button is: nowhere, in the primary panel or in the secondary one. */
public enum Visibility {
	NONE(0), VISIBLE(1), HIDDEN(2);

	private final int value;

	Visibility(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/** The visibility stored as the value, or null for an unknown value. */
	public static Visibility fromValue(int value) {
		for (Visibility v : values())
			if (v.value == value)
				return v;
		return null;
	}
}
