package shared.onyx.app;

/** The arguments an action is run with. */
public interface ActionArgs {
}
