package fendelor.track.search.service;

import shared.onyx.app.StringList;
import shared.onyx.track.info.TourInfo;

/**
 * The tours a search found, nearest first.
 */
public class SearchResult {
	private final StringList<TourInfo> items;

	public SearchResult(StringList<TourInfo> items) {
		this.items = items;
	}

	public StringList<TourInfo> getItems() {
		return items;
	}
}
