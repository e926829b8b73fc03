package shared.onyx.app;

import java.util.LinkedHashMap;

/** The query parameters of a request (name -> value). */
public class RequestParams extends LinkedHashMap<String, String> {
	private static final long serialVersionUID = 1L;
}
