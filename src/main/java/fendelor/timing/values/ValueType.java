package fendelor.timing.values;

/**
 * The values the recording clock gives.
 */
public enum ValueType {
	/** Recorded time without pauses. */
	DURATION
}
