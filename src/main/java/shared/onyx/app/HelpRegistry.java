package shared.onyx.app;

/** The units that have help, registered by the main menu. */
public class HelpRegistry {

	private final StringList<AppUnit> units = new StringList<AppUnit>();

	public synchronized void register(AppUnit unit) {
		if (!units.contains(unit))
			units.add(unit);
	}

	public synchronized StringList<AppUnit> getUnits() {
		return new StringList<AppUnit>(units);
	}
}
