package shared.onyx.action;

import java.util.Hashtable;

import shared.onyx.app.StringList;
import shared.onyx.app.Unit;
import shared.onyx.data.Value;

/**
 * The units (actions) the modules registered, with the values chosen for them in the app command
 * view (the selection).
 */
public class ActionRegistry {

	private final StringList<Unit> units = new StringList<Unit>();
	private final Hashtable<Unit, Value> values = new Hashtable<Unit, Value>();

	public synchronized void register(Unit unit) {
		if (!units.contains(unit))
			units.add(unit);
	}

	public synchronized Unit[] getAll() {
		return units.toArray(new Unit[units.size()]);
	}

	public Unit[] getUnits() {
		return getAll();
	}

	public synchronized void setUnitValue(Unit unit, Value value) {
		values.put(unit, value);
	}

	public synchronized void clearSelection() {
		values.clear();
	}
}
