package fendelor.rating;

/**
 * The wall clock of the app.
 */
public class SystemClock {
	private static final SystemClock instance = new SystemClock();

	public static SystemClock getInstance() {
		return instance;
	}

	/** Milliseconds since 1970. */
	public long getTime() {
		return System.currentTimeMillis();
	}
}
