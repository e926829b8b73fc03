package platform.session;

import fendelor.rating.Settings;
import shared.onyx.session.Session;
import shared.onyx.session.SessionInfo;

/**
 * The sensor sessions the device offers and the one in use; the chosen sensor is kept in the
 * settings "sensor.session", "sensor.name" and "sensor.address".
 */
public class SessionManager {
	private static final SessionManager instance = new SessionManager();
	private final Session[] sessions = { new HeartRateSession() };
	private Session active;

	public static SessionManager getInstance() {
		return instance;
	}

	public Session[] getSessions() {
		return sessions;
	}

	/** The session in use, else the one stored last; null when none was chosen. */
	public synchronized Session getActiveSession() {
		if (active == null) {
			String name = Settings.getInstance().getString("sensor.session");
			for (Session s : sessions)
				if (s.getName().equals(name))
					active = s;
		}
		return active;
	}

	public synchronized void setActiveSession(Session session) {
		active = session;
		Settings.getInstance().setString("sensor.session", session == null ? "" : session.getName());
	}

	/** The sensor stored for the session; null when none is stored. */
	public SessionInfo getSessionInfo(Session session) {
		if (session == null || !session.getName().equals(Settings.getInstance().getString("sensor.session")))
			return null;
		String address = Settings.getInstance().getString("sensor.address");
		if (address == null || address.length() == 0)
			return null;
		return new SessionInfo(Settings.getInstance().getString("sensor.name"), address);
	}

	public void saveSessionInfo(Session session, SessionInfo info) {
		Settings.getInstance().setString("sensor.session", session == null ? "" : session.getName());
		Settings.getInstance().setString("sensor.name", info == null ? "" : info.getName());
		Settings.getInstance().setString("sensor.address", info == null ? "" : info.getAddress());
	}
}
