package app.map;

import shared.onyx.geo.AltitudeSample;

import fendelor.map.data.MapLicense;

/**
 * The state of the shown map as features read it: its centre and the licence (map file) of the
 * opened map.
 */
public interface MapState {
	/** The map centre. */
	AltitudeSample getLocation();

	MapLicense getLicense();
}
