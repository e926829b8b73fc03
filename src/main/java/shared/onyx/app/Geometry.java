package shared.onyx.app;

/**
 * Plane geometry on screen coordinates.
 */
public class Geometry {
	/** Square of the distance between (x1, y1) and (x2, y2). */
	public static int distanceSquared(int x1, int y1, int x2, int y2) {
		int dx = x2 - x1, dy = y2 - y1;
		return dx * dx + dy * dy;
	}
}
