package shared.onyx.actions;

import shared.onyx.app.StringList;

/** A screen that shows the actions modules add to it. */
public interface ActionHost {
	ActionEntry addAction(ActionRequest request, boolean multi);

	int getActionCount();

	StringList<ActionEntry> getActions();

	void onAttach();

	void onDetach();

	void onRefresh();
}
