package shared.onyx.data;

/** The outcome of a load: the HTTP status code (404 when the resource is known to be missing). */
public class LoadStatus {
	public int code;
}
