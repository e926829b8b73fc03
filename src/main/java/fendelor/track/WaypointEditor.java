package fendelor.track;

import javax.microedition.ui.Command;
import javax.microedition.ui.Displayable;

import shared.onyx.app.Log;
import shared.onyx.geo.AltitudeSample;
import shared.onyx.lang.StringTable;
import shared.onyx.location.LocationRecord;
import shared.onyx.location.categories.LocationCategories;
import shared.onyx.track.Track;
import shared.onyx.waypoint.Waypoint;

import fendelor.apps.common.AppContext;
import fendelor.apps.common.NavigationController;
import fendelor.dialogs.App;
import fendelor.locations.LocationDatabase;

/**
 * The waypoint form: back leaves it; ok stores the waypoint in the current track (the recording,
 * else the opened one), without a track as a place of the location database.
 */
public class WaypointEditor extends WaypointView {
	public WaypointEditor(String title, Waypoint waypoint) {
		super(title, waypoint);
	}

	public void commandAction(Command command, Displayable display) {
		if (command == saveCommand) {
			Waypoint w = readWaypoint();
			if (w == null) {
				Log.logHint(StringTable.noPosition);
				return;
			}
			AltitudeSample position = w.getLocation().getPosition();
			// the form has no name field: a new waypoint is named by its comment
			if (w.getName() == null)
				w.setName(w.getComment());
			NavigationController nav = AppContext.getInstance().getNavigationController();
			Track track = nav.getRecordingTrack() != null ? nav.getRecordingTrack() : nav.getOpenedTrack();
			if (track != null) {
				track.addWaypoint(position, w, false);
			} else {
				LocationDatabase.getInstance().add(new LocationRecord(w.getName(), LocationCategories.getInstance().defaultCategory.getId(), position), null);
			}
		}
		App.goBack();
	}
}
