package shared.onyx.events;

import shared.onyx.app.StringList;

/** Told when the items of an Observable changed (with all of them). */
public interface Observer<T> {
	void onItemsChanged(StringList<T> items);
}
