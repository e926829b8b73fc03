package shared.onyx.net;

import java.io.IOException;

/** The server refused the request because the login is missing or wrong (HTTP 401/403). */
public class AuthenticationException extends IOException {
	public AuthenticationException(String message) {
		super(message);
	}
}
