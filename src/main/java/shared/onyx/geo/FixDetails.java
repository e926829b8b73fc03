package shared.onyx.geo;

/**
 * Receiver details of a fix (dilutions of precision, satellites in view, fix type), as far as the
 * source reports them; -1 means unknown.
 */
public class FixDetails {
	public float hdop = -1.0F;
	public float vdop = -1.0F;
	public float pdop = -1.0F;
	public int satellitesInView = -1;
	/** 1 no fix, 2 2D, 3 3D (NMEA GSA). */
	public int fixType = -1;
}
