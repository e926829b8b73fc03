package fendelor.search;

import shared.onyx.app.StringList;
import shared.onyx.location.LocationRecord;

/**
 * A database the location search looks in.
 */
public interface SearchSource {
	String getName();

	/** Up to max locations whose name contains the text (any case). */
	StringList<LocationRecord> search(String text, int max) throws Exception;
}
