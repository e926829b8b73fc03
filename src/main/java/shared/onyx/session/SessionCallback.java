/*
 * Interface that takes the session together with the sensor info that was selected.
 */
package shared.onyx.session;

public interface SessionCallback {
	void onSessionSelected(Session session, SessionInfo info);
}
