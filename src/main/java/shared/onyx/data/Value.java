package shared.onyx.data;

/** A value chosen for a unit in the app command view; DEFAULT is the unit's own setting. */
public final class Value {

	public static final Value DEFAULT = new Value("default");

	private final String name;

	public Value(String name) {
		this.name = name;
	}

	public String toString() {
		return name;
	}
}
