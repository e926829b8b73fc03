/*
 * Formats the track values from the tracking service as lines of text for a panel.
 */
package fendelor.tracking.panels;

import shared.onyx.lang.StringTable;

import fendelor.tracking.TrackingService;

/**
 * Values of the track shown: distance, ascent, descent, altitude and speed.
 */
public class TrackPanel extends Panel {
	public TrackPanel(TrackingService service) {
		super(StringTable.trackPanelTitle, service);
	}

	@Override
	protected String getText() {
		StringBuffer sb = new StringBuffer();
		// Converts metres to km with one decimal: 12345 m gives round(123.45) = 123, shown as 12.3
		// km.
		sb.append(StringTable.DISTANCE).append(' ').append(Math.round(service.getDistance() / 100) / 10.0).append(" km\n");
		sb.append(StringTable.ascent).append(' ').append(Math.round(service.getAscent())).append(" m\n");
		sb.append(StringTable.descent).append(' ').append(Math.round(service.getDescent())).append(" m");
		if (!Float.isNaN(service.getAltitude()))
			sb.append('\n').append(StringTable.altitude).append(' ').append(Math.round(service.getAltitude())).append(" m");
		// A negative speed means unknown and is left out. Otherwise m/s times 3.6 with one
		// decimal: 2.5 m/s gives round(90) / 10 = 9.0 km/h.
		if (service.getSpeed() >= 0)
			sb.append('\n').append(StringTable.speed).append(' ').append(Math.round(service.getSpeed() * 36) / 10.0).append(" km/h");
		return sb.toString();
	}
}
