package shared.onyx.track;

/**
 * A point of a profile chart: x the distance along the track, y the value there (the altitude
 * for the height profile).
 */
public class ChartPoint {

	public float x;
	public float y;

	public ChartPoint(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public float distanceSquared(ChartPoint other) {
		float dx = other.x - x;
		float dy = other.y - y;
		return dx * dx + dy * dy;
	}

	/** How far this point lies compared with other along x (x / other.x, 1 when other is at 0). */
	public float ratioTo(ChartPoint other) {
		return other.x != 0.0F ? x / other.x : 1.0F;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ChartPoint && ((ChartPoint) o).x == x && ((ChartPoint) o).y == y;
	}

	@Override
	public int hashCode() {
		return Float.floatToIntBits(x) * 31 + Float.floatToIntBits(y);
	}

	@Override
	public String toString() {
		return x + ":" + y;
	}
}
