package fendelor.history;

import shared.onyx.geo.GeoPoint;

/** A named location (a destination), with its coordinates. */
public class LocationHistoryItem extends HistoryItem {
	public LocationHistoryItem(String name, GeoPoint point) {
		super("L", name + "|" + GeoPoint.FORMATTER.convert(point));
	}
}
