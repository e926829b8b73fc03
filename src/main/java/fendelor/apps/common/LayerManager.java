package fendelor.apps.common;

/** The map's track and route layers. */
public interface LayerManager {

	/** A layer of the map that can be drawn again from its data. */
	interface Layer {
		void refresh();
	}

	Layer getTrackLayer();

	Layer getRouteLayer();
}
