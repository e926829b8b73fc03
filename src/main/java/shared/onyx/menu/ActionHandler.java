package shared.onyx.menu;

/** Runs the action of a chosen menu entry (the entry itself, or an ItemAction). */
public interface ActionHandler {
	void dispatchAction(Object action);
}
