package app.map;

/**
 * State of the blinking GPS dot in the info banner: a GPS update asks for a blink, the location
 * provider's blink tick toggles visible.
 */
public class GpsIndicator {
	public static boolean blinkPending;
	public static boolean visible = true;
}
