package shared.onyx.track;

import shared.onyx.geo.AltitudeSample;

/**
 * A point of a track: position, time (seconds since 1970), distance from the track start (m)
 * and, for tagged points, what it marks (waypoint, break, named segment).
 */
public class TrackPoint extends AltitudeSample {

	public PointTag tag;
	/** Seconds since 1970, 0 when unknown. */
	public long timestamp;
	/** Metres from the start of the track. */
	public int distance;
	/** Value of an external sensor (heart rate) at this point, 0 when none. */
	public float sensorValue;
	/** Screen position from the map projection. */
	public int screenX;
	public int screenY;
	/** A fixed point is never dropped by the filters (planned tracks, waypoints). */
	public boolean fixed;

	public TrackPoint() {
		super(0.0, 0.0, 0.0F);
	}

	public TrackPoint(double latitude, double longitude, float altitude, long timestamp) {
		super(latitude, longitude, altitude);
		this.timestamp = timestamp;
	}

	/** A marker at position, named name with symbol type (a waypoint). */
	public TrackPoint(AltitudeSample position, String name, String type) {
		super(position.getLatitude(), position.getLongitude(), position.getAltitude());
		if (position instanceof TrackPoint) {
			timestamp = ((TrackPoint) position).timestamp;
			distance = ((TrackPoint) position).distance;
		}
		tag = new PointTag(PointTag.STOP, name, type);
	}

	public boolean isFixed() {
		return fixed || tag != null;
	}

	public boolean isStop() {
		return tag != null && tag.kind == PointTag.STOP;
	}

	public boolean isSegmentBreak() {
		return tag != null && tag.kind == PointTag.BREAK;
	}

	public boolean isNamedSegment() {
		return tag != null && tag.kind == PointTag.SEGMENT;
	}

	public String getSegmentName() {
		return tag != null ? tag.name : null;
	}

	public String getName() {
		return tag != null ? tag.name : null;
	}

	public String getType() {
		return tag != null ? tag.type : null;
	}

	public long getTimeMillis() {
		return timestamp * 1000L;
	}

	/** Takes the position, time and distance of other (moving a marker along). */
	public void moveTo(TrackPoint other) {
		copyFrom(other);
		timestamp = other.timestamp;
		distance = other.distance;
	}

	@Override
	public String toString() {
		return (tag != null ? tag.name + " " : "") + super.toString();
	}
}
