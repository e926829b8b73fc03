package fendelor.latlon;

/**
 * Ids unique within the running app.
 */
public final class IdGenerator {

	private static int last;

	private IdGenerator() {
	}

	public static synchronized int next() {
		return ++last;
	}
}
