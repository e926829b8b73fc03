/*
 * Maps a request failure to a user message by testing its type in a fixed order: login failures,
 * HTTP status errors, connection failures, then the exception's own message, or its class name
 * when that is empty. Null gives an empty string.
 */
package shared.onyx.web;

import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import fendelor.content.Http;
import shared.onyx.lang.StringTable;
import shared.onyx.net.AuthenticationException;

/** Turns the failure of a web request into a message for the user. */
public class WebErrors {
	public static String toMessage(Throwable error) {
		if (error == null)
			return "";
		if (error instanceof AuthenticationException)
			return StringTable.webLoginFailed;
		if (error instanceof Http.StatusException) {
			int status = ((Http.StatusException) error).status;
			// Both 401 and 403 count as login failures; any other status, for example 500, gives
			// the server-error text followed by "(HTTP 500)".
			if (status == 401 || status == 403)
				return StringTable.webLoginFailed;
			return StringTable.webServerError + " (HTTP " + status + ")";
		}
		if (error instanceof UnknownHostException || error instanceof ConnectException
				|| error instanceof SocketTimeoutException || error instanceof NoRouteToHostException)
			return StringTable.webNoConnection;
		String msg = error.getMessage();
		return msg != null && msg.length() > 0 ? msg : error.getClass().getSimpleName();
	}
}
