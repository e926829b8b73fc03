package shared.onyx.track.series;

import shared.onyx.track.TrackPoint;

/**
 * Goes through the timed points of a track (ActivityStats.accumulate) and computes one value
 * from them, e.g. the points in a time range.
 */
public interface PointCollector {
	void add(long timeMillis, TrackPoint point);

	int getResult();
}
