package shared.onyx.action;

/** How an action works: TOGGLE switches between two states, ACTIVE is its on state. */
public enum ActionMode {
	TOGGLE, ACTIVE
}
