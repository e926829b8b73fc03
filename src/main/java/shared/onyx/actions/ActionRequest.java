package shared.onyx.actions;

/** An action a module asks a host to show: label, icon and what it does. */
public interface ActionRequest {
	String getLabel();

	String getIconName();

	ActionCallback getCallback();
}
