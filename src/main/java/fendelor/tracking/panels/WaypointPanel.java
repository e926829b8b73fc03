/*
 * Lists each followed waypoint on its own numbered line, starting at 1, with its distance and
 * bearing from the tracking service's current position.
 */
package fendelor.tracking.panels;

import shared.onyx.geo.AltitudeSample;
import shared.onyx.lang.StringTable;

import fendelor.tracking.TrackingService;

/**
 * Distance and bearing from the current position to each waypoint followed.
 */
public class WaypointPanel extends Panel {
	public WaypointPanel(TrackingService service) {
		super(StringTable.waypointPanelTitle, service);
	}

	@Override
	protected String getText() {
		AltitudeSample here = service.getCurrentPosition();
		AltitudeSample[] targets = service.getWaypointPositions();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < targets.length; i++) {
			if (sb.length() > 0)
				sb.append('\n');
			sb.append(i + 1).append(". ");
			// Without a current position every line shows noPosition, and so does a waypoint
			// without a location; the numbering still counts that waypoint.
			if (here == null || targets[i] == null)
				sb.append(StringTable.noPosition);
			else
				sb.append(Math.round(here.distanceTo(targets[i]))).append(" m, ").append(Math.round(here.bearingTo(targets[i]))).append('\u00b0');
		}
		return sb.toString();
	}
}
