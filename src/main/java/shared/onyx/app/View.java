package shared.onyx.app;

/**
 * A part of a screen that lays out and takes input itself (the map's gesture view).
 */
public interface View {
}
