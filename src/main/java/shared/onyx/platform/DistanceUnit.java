package shared.onyx.platform;

/** A unit for distances (routing, display): its name and its length in metres. */
public class DistanceUnit {
	public static final DistanceUnit KILOMETER = new DistanceUnit("km", 1000.0);
	public static final DistanceUnit MILE = new DistanceUnit("mi", 1609.344);
	public static final DistanceUnit[] ALL = { KILOMETER, MILE };

	private final String name;
	private final double meters;

	public DistanceUnit(String name, double meters) {
		this.name = name;
		this.meters = meters;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}
}
