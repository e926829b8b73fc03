package shared.onyx.data;

/** A server answered with an HTTP error status (0: no answer at all). */
public class HttpException extends RuntimeException {

	public final int statusCode;

	public HttpException(String url, int statusCode, Throwable cause) {
		super("HTTP " + statusCode + ": " + url, cause);
		this.statusCode = statusCode;
	}
}
