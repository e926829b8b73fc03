package app.map;

/**
 * What a LayerAction does to a map or overlay: delete it, or delete only its loaded tiles.
 */
public enum LayerActions {
	Delete, ClearCache
}
