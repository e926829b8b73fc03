package fendelor.content.poi.source;

import java.util.LinkedHashMap;

import shared.onyx.app.events.Dispatcher;
import shared.onyx.app.events.EventSource;

/**
 * A source of points of interest: its categories (id to name) and the updates of its data.
 */
public abstract class PoiProvider {
	private final Dispatcher<PoiUpdate> updates = new Dispatcher<PoiUpdate>();

	public EventSource<PoiUpdate> getUpdates() {
		return updates;
	}

	public abstract LinkedHashMap<Integer, String> getCategories();
}
