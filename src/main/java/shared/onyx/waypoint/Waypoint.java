/*
 * Holds a waypoint's data as plain fields with getters and, for some, setters; nothing is checked
 * or copied, so callers share the objects they pass in and get back. Its position lives in a
 * WaypointLocation, which stays null until a position or setLocation supplies one.
 */
package shared.onyx.waypoint;

import shared.onyx.app.StringList;
import shared.onyx.geo.AltitudeSample;
import shared.onyx.navigation.NavigationData;

/**
 * A waypoint: name, symbol and the data shown and edited in the waypoint view. In a track it is
 * the info of a waypoint point (shared.onyx.track.PointTag).
 */
public class Waypoint {

	private String name;
	private String icon;
	private String comment;
	private String url;
	private String phone;
	private String email;
	private String mediaFile;
	/**
	 * Holds a TransportTypes id; the default 0 is the id of withoutNavigation there, and byId also
	 * maps any unknown id to that type.
	 */
	private int transportType;
	private NavigationData navigation;
	private WaypointLocation location;
	private StringList<WaypointAction> actions;
	private boolean readOnly;

	public Waypoint() {
	}

	public Waypoint(AltitudeSample position) {
		// A null position leaves location null, as the no-argument constructor does, so
		// getLocation callers must expect null.
		if (position != null) {
			location = new WaypointLocation(position);
		}
	}

	/** A waypoint with comment, name and symbol (icon name). */
	public static Waypoint create(String comment, String name, String icon) {
		// Only these three fields are set; location and the other references stay null, and
		// transportType stays 0.
		Waypoint w = new Waypoint();
		w.comment = comment;
		w.name = name;
		w.icon = icon;
		return w;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getUrl() {
		return url;
	}

	public String getPhone() {
		return phone;
	}

	public String getEmail() {
		return email;
	}

	public String getMediaFile() {
		return mediaFile;
	}

	public void setMediaFile(String mediaFile) {
		this.mediaFile = mediaFile;
	}

	public int getTransportType() {
		return transportType;
	}

	public void setTransportType(int transportType) {
		this.transportType = transportType;
	}

	public NavigationData getNavigation() {
		return navigation;
	}

	public void setNavigation(NavigationData navigation) {
		this.navigation = navigation;
	}

	public WaypointLocation getLocation() {
		return location;
	}

	public void setLocation(WaypointLocation location) {
		this.location = location;
	}

	public StringList<WaypointAction> getActions() {
		return actions;
	}

	public boolean isReadOnly() {
		return readOnly;
	}
}
