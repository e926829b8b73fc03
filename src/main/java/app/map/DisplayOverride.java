package app.map;

/**
 * A forced size for the map layers (0: use the measured size), for devices that report a wrong
 * one.
 */
public class DisplayOverride {
	public static int forcedWidth;
	public static int forcedHeight;
}
