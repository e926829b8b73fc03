package shared.onyx.actions;

/** An action as a host shows it. */
public interface ActionEntry {
}
