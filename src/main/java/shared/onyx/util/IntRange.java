package shared.onyx.util;

import shared.onyx.app.ValueHint;

/** A whole number from min to max (both excluded when exclusive is set). */
public class IntRange extends ValueHint {

	private final int min;
	private final int max;
	private final boolean exclusive;

	public IntRange(int min, int max, boolean exclusive) {
		super(min + " - " + max);
		this.min = min;
		this.max = max;
		this.exclusive = exclusive;
	}

	public boolean isValid(String value) {
		try {
			int v = Integer.parseInt(value.trim());
			return exclusive ? v > min && v < max : v >= min && v <= max;
		} catch (Exception e) {
			return false;
		}
	}
}
