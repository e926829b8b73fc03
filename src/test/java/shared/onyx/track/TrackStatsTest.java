package shared.onyx.track;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import shared.onyx.geo.AltitudeSample;
import shared.onyx.gps.GpsPosition;

public class TrackStatsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static final long T0 = 1700000000L;

	private static GpsPosition at(double lat, float alt, long seconds) {
		GpsPosition p = new GpsPosition(lat, 13, alt);
		p.time = seconds * 1000L;
		return p;
	}

	@Test
	public void recordedPositionsGiveDistanceClimbTimesAndSpeedAndNameTheFile() throws Exception {
		File dir = tmp.newFolder();
		Track t = new Track(TrackContext.getInstance().create(true, false), new File(dir, "runde.trk").getPath());
		t.setRecording(true);
		// 111 m north every 30 s, from the second position on 10 m higher each time
		for (int i = 0; i <= 20; i++)
			t.addPosition(at(47 + i * 0.001, 500 + Math.max(0, i - 1) * 10, T0 + i * 30));
		assertEquals(2224, t.stats.getDistance(), 1);
		assertEquals(190, t.stats.getAscent(), 0.1);
		assertEquals(0, t.stats.descent, 0.1);
		assertEquals(600, t.stats.getDuration());
		assertEquals(133, t.stats.getAverageSpeed(false), 1); // km/h times ten
		assertEquals(480, t.stats.getMovingTime());
		// a jump of 9 km in 30 s is no movement
		t.addPosition(at(47.1, 700, T0 + 21 * 30));
		assertEquals(21, t.getPointCount());
		assertEquals(2224, t.stats.getDistance(), 1);

		t.close();
		assertArrayEquals(new String[] { "runde#2km22#190m#0h10.trk" }, dir.list());
		Track loaded = Track.load(TrackContext.getInstance().createDefault(), t.getPath());
		assertEquals(2224, loaded.stats.getDistance(), 1);
		assertEquals(600, loaded.stats.getDuration());
	}

	@Test
	public void profileAscentDescentAndAltitudeMarkers() throws Exception {
		int[] alts = { 100, 100, 110, 120, 130, 140, 150, 160, 170, 180, 190, 200, 190, 180, 170, 160, 150, 160, 170, 180 };
		File file = tmp.newFile("profil.trk");
		FileWriter w = new FileWriter(file);
		w.write("[track]\n");
		for (int i = 0; i < alts.length; i++)
			w.write((47 + i * 0.001) + ";13;" + alts[i] + ";" + (T0 + i * 30) + "\n");
		w.close();
		Track t = Track.load(TrackContext.getInstance().createDefault(), file.getPath());
		assertTrue(t.hasProfile());

		TrackUtil.simplifyTrack(t, 1000);
		assertEquals(130, t.stats.ascent, 0.1);
		assertEquals(50, t.stats.descent, 0.1);

		TrackUtil.computeDistances(t, true);
		// a marker for each change of 5 m or more, and one at the end
		assertEquals(alts.length + 1, t.markers.size());
		assertEquals(TrackUtil.packCoordinates(0, 100), t.markers.first().intValue());
		assertEquals(TrackUtil.packCoordinates(t.stats.distance, 180), t.markers.last().intValue());
		// a quarter of the distance in the low 18 bits, the altitude above them
		assertEquals(250 | 300 << 18, TrackUtil.packCoordinates(1000, 300));
	}

	@Test
	public void aPositionIsProjectedOntoTheNearestSegmentWithinItsEnds() {
		shared.onyx.app.StringList<TrackPoint> pts = new shared.onyx.app.StringList<TrackPoint>();
		pts.add(new TrackPoint(47.000, 13.000, 0, 0));
		pts.add(new TrackPoint(47.001, 13.000, 0, 0));
		pts.add(new TrackPoint(47.001, 13.002, 0, 0));
		int[] nearest = new int[1];

		AltitudeSample p = TrackUtil.projectOntoTrack(new AltitudeSample(47.0004, 13.0001, 0), pts, nearest);
		assertEquals(0, nearest[0]);
		assertEquals(47.0004, p.getLatitude(), 1e-7);
		assertEquals(13.0, p.getLongitude(), 1e-7);

		// beside the second segment, past the corner
		p = TrackUtil.projectOntoTrack(new AltitudeSample(47.0012, 13.0015, 0), pts, nearest);
		assertEquals(2, nearest[0]);
		assertEquals(47.001, p.getLatitude(), 1e-7);
		assertEquals(13.0015, p.getLongitude(), 1e-7);

		// beyond the last point: its end
		p = TrackUtil.projectOntoTrack(new AltitudeSample(47.001, 13.004, 0), pts, null);
		assertEquals(13.002, p.getLongitude(), 1e-7);
	}
}
