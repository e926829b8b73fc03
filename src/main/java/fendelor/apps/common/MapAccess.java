package fendelor.apps.common;

import shared.onyx.geo.GeoPoint;

/** The opened map (the map view): where it is centred. */
public interface MapAccess {
	GeoPoint getPosition();
}
