package shared.onyx.action;

/** What started an action (a menu entry, a button). */
public interface ActionTrigger {
}
