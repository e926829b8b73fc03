/*
 * Integer absolute value, minimum and maximum by plain comparison; on a tie min and max both
 * return b.
 */
package shared.onyx.app;

/** Small number helpers. */
public final class MathUtils {

	private MathUtils() {
	}

	public static int abs(int v) {
		return v < 0 ? -v : v;
	}

	public static int min(int a, int b) {
		return a < b ? a : b;
	}

	public static int max(int a, int b) {
		return a > b ? a : b;
	}
}
