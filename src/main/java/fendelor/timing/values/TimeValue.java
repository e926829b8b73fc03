package fendelor.timing.values;

/**
 * A time span in milliseconds, shown as hh:mm:ss.
 */
public class TimeValue {
	public final long millis;

	public TimeValue(long millis) {
		this.millis = millis;
	}

	public String format() {
		long s = millis / 1000;
		return two(s / 3600) + ":" + two(s / 60 % 60) + ":" + two(s % 60);
	}

	private static String two(long v) {
		return v < 10 ? "0" + v : String.valueOf(v);
	}
}
