package shared.onyx.app;

/** Told when the set of widgets (pages of the widget row) changes. */
public interface WidgetListener {
	void onWidgetsChanged();
}
