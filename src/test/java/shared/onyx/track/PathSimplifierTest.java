package shared.onyx.track;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import shared.onyx.app.StringList;

public class PathSimplifierTest {

	private static StringList<ChartPoint> points(float... xy) {
		StringList<ChartPoint> list = new StringList<ChartPoint>();
		for (int i = 0; i < xy.length; i += 2)
			list.add(new ChartPoint(xy[i], xy[i + 1]));
		return list;
	}

	@Test
	public void dropsPointsWithinToleranceAndKeepsPeaks() {
		StringList<ChartPoint> out = PathSimplifier.simplify(1f, points(0, 0, 10, 0.5f, 20, 0, 30, 8, 40, 0, 50, -0.5f, 60, 0));
		assertEquals("[0.0:0.0, 20.0:0.0, 30.0:8.0, 40.0:0.0, 60.0:0.0]", out.toString());
	}

	@Test
	public void measuresToTheSegmentNotTheLine() {
		// (20,3) lies on the extension of the chord's line beyond its end: 10 away from the end point.
		StringList<ChartPoint> out = PathSimplifier.simplify(5f, points(0, 0, 20, 3, 10, 0));
		assertEquals(3, out.size());
		assertEquals(2, PathSimplifier.simplify(5f, points(0, 0, 5, 3, 10, 0)).size());
	}
}
