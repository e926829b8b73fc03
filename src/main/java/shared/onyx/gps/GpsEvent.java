package shared.onyx.gps;

/**
 * What happened at the GPS: TYPE_FIX a new position, TYPE_STATE the fix state changed,
 * TYPE_CONNECTION the receiver was switched on or off (to be acknowledged by the screen that
 * rebuilds itself). Carries the position and its accuracy when there is one.
 */
public class GpsEvent {

	public static final int TYPE_FIX = 1;
	public static final int TYPE_STATE = 2;
	public static final int TYPE_CONNECTION = 3;

	private final int type;
	private final GpsPosition position;
	private final float accuracy;
	private final float hdop;
	private final AvEntry extra;
	private boolean acknowledged;

	public GpsEvent(int type, GpsPosition position, float accuracy, float hdop, AvEntry extra) {
		this.type = type;
		this.position = position;
		this.accuracy = accuracy;
		this.hdop = hdop;
		this.extra = extra;
	}

	public int getType() {
		return type;
	}

	public GpsPosition getPosition() {
		return position;
	}

	/** Metres, negative when unknown. */
	public float getAccuracy() {
		return accuracy;
	}

	/** Horizontal dilution of precision, negative when unknown. */
	public float getHdop() {
		return hdop;
	}

	public AvEntry getExtra() {
		return extra;
	}

	public void acknowledge() {
		acknowledged = true;
	}
}
