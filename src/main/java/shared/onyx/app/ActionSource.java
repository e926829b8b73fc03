package shared.onyx.app;

/**
 * Where an action was started from (a menu, a button, a key); null when it does not matter.
 */
public interface ActionSource {
}
