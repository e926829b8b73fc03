package fendelor.track.search;

import shared.onyx.track.info.TourInfo;

import fendelor.latlon.DistanceFormatter;

/**
 * Text under a tour in the result list: the coordinates of its start.
 */
public class WaypointFormatter {
	public static String format(TourInfo tour) {
		return tour.position != null ? DistanceFormatter.format(1, tour.position) : "";
	}
}
