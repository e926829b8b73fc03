package fendelor.content.poi.source;

/**
 * Told to listeners when a POI provider's data (its categories) changed.
 */
public class PoiUpdate {
	public final PoiProvider source;

	public PoiUpdate(PoiProvider source) {
		this.source = source;
	}
}
