package fendelor.data;

/**
 * One entry of a search result list: a named source (e.g. the search database "eu.db").
 */
public class SearchResult {
	private final String name;

	public SearchResult(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
