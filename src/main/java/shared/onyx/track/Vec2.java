package shared.onyx.track;

import shared.onyx.geo.AltitudeSample;

/**
 * A 2D vector in degrees: x the longitude, y the latitude (for projections onto short segments).
 */
public class Vec2 {

	public double x;
	public double y;

	public Vec2(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public Vec2(AltitudeSample p) {
		this(p.getLongitude(), p.getLatitude());
	}

	public Vec2 add(Vec2 o) {
		return new Vec2(x + o.x, y + o.y);
	}

	public Vec2 subtract(Vec2 o) {
		return new Vec2(x - o.x, y - o.y);
	}

	public Vec2 scale(double f) {
		return new Vec2(x * f, y * f);
	}

	public double dot(Vec2 o) {
		return x * o.x + y * o.y;
	}

	public double lengthSquared() {
		return x * x + y * y;
	}

	/** Distance of this point from the segment a-b. */
	public double distanceToSegment(Vec2 a, Vec2 b) {
		Vec2 ab = b.subtract(a);
		double len = ab.lengthSquared();
		double t = len > 0 ? subtract(a).dot(ab) / len : 0;
		t = Math.max(0, Math.min(1, t));
		return Math.sqrt(subtract(a.add(ab.scale(t))).lengthSquared());
	}
}
