package fendelor.apps.common;

import shared.onyx.geo.AltitudeSample;
import shared.onyx.platform.MapSource;

import fendelor.rating.Settings;

/** The main (map) screen: its position, map source and the values it keeps. */
public interface MainView {

	AltitudeSample getPosition();

	MapSource getMapSource();

	/** While locked the view keeps its state (for example during navigation). */
	boolean isLocked();

	default void setProperty(AppProperty property, String value) {
		Settings.getInstance().set(property.key, value);
	}
}
