package onyx.time;

/** Conversions of clock values. */
public class Timestamps {
	public static long toNanos(long millis) {
		return millis * 1000000L;
	}
}
