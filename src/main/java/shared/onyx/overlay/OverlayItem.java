package shared.onyx.overlay;

/**
 * Something a track lays over the map (a nav point ...), of a type from OverlayTypes.
 */
public interface OverlayItem {
	int getTypeId();
}
