/*
 * Static helpers for recorded tracks. They derive and rotate track file names ("name#N.trk",
 * ".mirror" paths, names built from stats), thin the altitude profile and recompute ascent and
 * descent, rescale point distances against profile samples while packing chart markers, map type
 * codes to and from file headers, and filter live recording by dropping speed spikes and collinear
 * points. nextRecordingFile builds on getBaseName and incrementTrackIndex, and projectOntoTrack
 * pairs findNearestIndex with projectOntoSegment. removeCollinear keeps its run state in static
 * fields shared by every caller, so it expects one call after each point is appended to the same
 * list.
 */
package shared.onyx.track;

import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.Set;

import shared.onyx.app.DateFormatter;
import shared.onyx.app.MathUtils;
import shared.onyx.app.StringList;
import shared.onyx.app.StringUtils;
import shared.onyx.app.TrackException;
import shared.onyx.langjava.StringTable;
import shared.onyx.geo.AltitudeSample;
import shared.onyx.s.Geometry;
import shared.onyx.map.Projection;

public class TrackUtil
{
	public static boolean hasDoc(Track doc) throws Exception
	{
		return getDocumentPath(doc) != null;
	}
	
	/**
	 * Returns the "doc" property joined to the prefix StringUtils.pathPrefix takes from the track
	 * location, or null when there are no properties or the value is empty.
	 */
	public static String getDocumentPath(Track doc) throws Exception
	{
		String ret = null;
		if (doc.getProperties() != null)
		{
			String d = doc.getProperties().getValue("doc");
			if (d != null && d.length() > 0)
			{
				ret = StringUtils.pathPrefix(doc.getLocation()) + d;
			}
		}
		return ret;
	}

	public static String timestampForFileName()
	{
		// Replaces every ':' in the formatted current date-time with '_' so the text can be used
		// in a file name.
		StringBuffer buf = new StringBuffer(DateFormatter.formatDateTime(new Date()));
		for (int i = 0; i < buf.length(); i++)
		{
			if (buf.charAt(i) == ':')
			{
				buf.setCharAt(i, '_');
			}
		}
		return buf.toString();
	}

	public static void copyPoints(Track originalDoc, Track handmade)
	{
		StringList<TrackPoint> points;
		// The lock is released in the finally block, so a failing addPoint still unlocks the
		// source track.
		originalDoc.lock();
		try
		{
			points = originalDoc.getPoints();
			Object[] h = points.array();
			int size = points.size();
			for (int i = 0; i < size; i++)
			{
				handmade.addPoint((TrackPoint) h[i]);
			}
		}
		catch (Exception e)
		{
			throw e;
		}
		finally
		{
			originalDoc.unlock();
		}
	}
	
	/**
	 * Raises a single-digit "#N" index and always ends the result in ".trk": "a#3.trk" gives
	 * "a#4.trk" and "a#9.trk" gives "a#10.trk". "a.gpx" gives "a#1.trk". A path with two or more
	 * digits after '#', a '#' after the last '.', or neither character comes back unchanged.
	 */
	public static String incrementTrackIndex(String path)
	{
		if (path != null)
		{
			int hashSign = path.lastIndexOf("#");
			int dot = path.lastIndexOf(".");
			if (hashSign != -1 && dot != -1)
			{
				// dot - hashSign < 3 allows at most one character between '#' and '.'.
				if (dot > hashSign && dot - hashSign < 3)
				{
					int index = hashSign + 1;
					String num = path.substring(index, dot);
					try
					{
						int i = Integer.valueOf(num.trim()).intValue();
						i++;
						path = path.substring(0, hashSign)+"#"+i+".trk";
					}
					catch (Exception e)
					{
						// An empty or non-numeric index such as "a#.trk" is printed and the path
						// is returned unchanged.
						e.printStackTrace();
					}
				}
			}
			else
			{
				if (dot != -1)
				{
					path = path.substring(0, dot) + "#1.trk";
				}
			}
		}
		return path;
	}

	/**
	 * The run state of removeCollinear: how many middle points it has removed in a row, and those
	 * points, at most 10.
	 */
	protected static int collinearCount;
	protected static int[] sizes = new int[3];
	protected static TrackPoint[] recentPoints = new TrackPoint[10];

	public static void simplify(Track doc)
	{
		simplifyTrack(doc, 1000);
	}
	// Maps sample indexes at every step of distance to a reduction factor chosen by the altitude variation before it
	private static Hashtable<Integer, Integer> computeSampling(Track doc, int step)
	{
		StringList<ChartPoint> samples = doc.routeBuilder.profileSamples;
		Hashtable<Integer, Integer> sampling = new Hashtable<Integer, Integer>();
		int size = samples.size();
		// Reads sample 0 unguarded, so the profile must hold at least one sample.
		float lastValue = samples.at(0).y;
		int localMax = 0;
		int nextThreshold = step;
		int portion = 0;
		for (int i = 0; i < size; i++)
		{
			ChartPoint current = samples.at(i);
			float value = current.y;
			// The deviation is measured from the y value at the last boundary, not from the
			// previous sample, so localMax is the widest swing within the current portion.
			int dStep = (int) (lastValue - value);
			if (current.x > nextThreshold)
			{
				int sampleEvery = 30;
				// Flatter portions get a smaller factor: a swing of 80 gives 10, 300 gives 25, and
				// 500 or more gives 30.
				if (localMax < 100)
				{
					sampleEvery = 10;
				}
				else if (localMax < 500)
				{
					sampleEvery = 25;
				}
				// When a boundary repeats the previous portion's factor, the older key is dropped,
				// so both portions are simplified as one slice.
				if (portion > 0)
				{
					Integer val = sampling.get(portion);
					if (val.intValue() == sampleEvery)
					{
						sampling.remove(portion);
					}
				}
				sampling.put(i, sampleEvery);
				portion = i;
				lastValue = value;
				// Each crossing advances the threshold by one step only, so a large gap in x takes
				// one threshold per following sample.
				nextThreshold += step;
				localMax = 0;
			}
			else
			{
				dStep = MathUtils.abs(dStep);
				if (dStep > localMax)
				{
					localMax = dStep;
				}
			}
		}
		return sampling;
	}
	/**
	 * Thins profile samples portion by portion with the factors from computeSampling, pads the
	 * profile to run from 0 to the track distance, and recomputes ascent and descent from the
	 * result.
	 */
	public static void simplifyTrack(Track doc, int step)
	{
		if (doc.hasProfile())
		{
			doc.getPoints();
			StringList<ChartPoint> samples = doc.routeBuilder.profileSamples;
			int size = samples.size();
			if (size > 1)
			{
				ChartPoint firstSample = samples.first();
				ChartPoint lastSample = samples.last();
				// Profiles of 20 samples or fewer, and frozen tracks, are only padded and
				// re-summed.
				if (size > 20 && !doc.frozen)
				{
					Hashtable<Integer, Integer> sampling = computeSampling(doc, step);
					StringList<ChartPoint> newtrk = new StringList<ChartPoint>();
					Set<Integer> indexes = sampling.keySet();
					Integer[] sarray = indexes.toArray(new Integer[indexes.size()]);
					// Sorting puts the slices in track order, because Hashtable keys come back
					// unordered.
					Arrays.sort(sarray);
					
					int startIndex = 0;
					for (int i = 0; i < sarray.length; i++)
					{
						int nextIndex = sarray[i].intValue();
						int howMuchToSkip = sampling.get(sarray[i]).intValue();
						StringList<ChartPoint> half = samples.slice(startIndex, nextIndex);
						newtrk.addAll(PathSimplifier.simplify(howMuchToSkip, half));
						startIndex = nextIndex + 1;
					}
					// Samples after the last boundary are kept as they are.
					newtrk.addAll(samples.slice(startIndex, size));
					doc.routeBuilder.profileSamples = newtrk;
					samples = newtrk;
				}
				// This padding runs on every call, including calls where no thinning happened.
				samples.insert(new ChartPoint(0.0F, firstSample.y), 0);
				samples.append(new ChartPoint(doc.stats.distance, lastSample.y));
				doc.stats.ascent = 0;
				doc.stats.descent = 0;
				int nsize = doc.routeBuilder.profileSamples.size();
				Object[] h = doc.routeBuilder.profileSamples.array();
				float minHeight = samples.item(0).y;
				// Sums the rises and falls between consecutive samples: y values 100, 120, 110
				// give ascent 20 and descent 10.
				for (int i = 1; i < nsize; i++)
				{
					ChartPoint ts = (ChartPoint) h[i];
					float delta = ts.y - minHeight;
					if (delta < 0)
					{
						doc.stats.descent += (-1 * delta);
					}
					if (delta > 0)
					{
						doc.stats.ascent += delta;
					}
					minHeight = ts.y;
				}
			}
		}
	}

	public static AltitudeSample projectOntoTrack(AltitudeSample location, StringList<TrackPoint> points, int[] npoints)
	{
		// findNearestIndex needs at least two points, so at least one of prev and next is non-null
		// here.
		int idx = findNearestIndex(location, points);
		if (idx != -1)
		{
			TrackPoint prev = null;
			TrackPoint next = null;
			int size = points.size();
			Object[] h = points.array();
			if (npoints != null)
			{
				// npoints[0] receives the nearest point's index before idx is advanced to the
				// following point.
				npoints[0] = idx;
			}
			TrackPoint p = (TrackPoint) h[idx];
			if (idx - 1 >= 0)
			{
				prev = (TrackPoint) h[idx - 1];
			}
			idx++;
			if (idx < size)
			{
				next = (TrackPoint) h[idx];
			}
			return projectOntoSegment(location, prev, p, next);
		}
		return null;
	}
	// Projects ll onto the closer of the segments p-prev and p-next, clamped to the segment
	public static AltitudeSample projectOntoSegment(AltitudeSample ll, AltitudeSample prev, AltitudeSample p, AltitudeSample next)
	{
		Vec2 ptOnSegment;
		Vec2 x = new Vec2(ll);
		Vec2 P = new Vec2(p);
		Vec2 A = null;
		Vec2 B = null;
		if (prev == null)
		{
			A = new Vec2(next);
			B = A;
		}
		else if (next == null)
		{
			B = new Vec2(prev);
			A = B;
		}
		else
		{
			A = new Vec2(prev);
			B = new Vec2(next);
			double distToA = x.distanceToSegment(A, P);
			double distToB = x.distanceToSegment(P, B);
			// On equal distances the segment towards next is chosen.
			if (distToA < distToB)
			{
				B = A;
			}
		}
		Vec2 E = B.subtract(P);
		Vec2 T = x.subtract(P);
		double delta = E.lengthSquared();
		// Projects onto P + t·E with t clamped to 0..1. With P=(0,0), B=(10,0) and x=(4,3),
		// t=40/100=0.4, giving (4,0). With x=(-2,1), t=-0.2 is clamped to 0, giving P. A
		// zero-length segment also yields P.
		double tca = delta > 0 ? E.dot(T) / delta : 0;
		delta = Math.max(tca, 0);
		delta = Math.min(delta, 1);
		ptOnSegment = P.add(E.scale(delta));
		// The constructor receives y first, then x, then 0.
		return new AltitudeSample(ptOnSegment.y, ptOnSegment.x, 0);
	}

	public static int getTypeFromHeader(String csv)
	{
		// "[track][handmade]" must be tested before "[track", which it also starts with.
		if (csv.startsWith("[track][handmade]"))
		{
			return 3;
		}
		else if (csv.startsWith("[track"))
		{
			return 2;
		}
		else if (csv.startsWith("[points"))
		{
			return 1;
		}
		throw new RuntimeException(StringUtils.format(StringTable.UNKNOWN_HEADER, new String[]{csv}));
	}
	/**
	 * Accepts types 1 and 2 only; type 3 (handmade) throws as well.
	 */
	public static void validateTrackType(int type) throws TrackException
	{
		switch (type)
		{
		case 1:
		case 2:
		{
			break;
		}
		default:
		{
			throw new TrackException(StringTable.UNSUPPORTED_TRACK_TYPE, type + "");
		}
		}
	}
	public static String typeToHeader(int pointsType)
	{
		switch (pointsType)
		{
		case 1:
		{
			return "[points]";
		}
		case 2:
		{
			return "[track]";
		}
		case 3:
		{
			return "[track][handmade]";
		}
		default:
		{
			throw new IllegalArgumentException(StringUtils.format(StringTable.UNKNOWN_POINTS_TYPE, new String[]{""+pointsType}));
		}
		}
	}

	/**
	 * Renames a ".trk" file longer than 10 distance units to the part before its first '#' plus a
	 * stats suffix. With existingOnly, only paths without '#' are renamed. Failures are ignored
	 * and leave the path unchanged.
	 */
	public static void renameWithStats(Track doc, boolean existingOnly)
	{
		String path = doc.getPath();		
		if (path.endsWith("trk") && doc.stats.distance > 10)
		{
			int hash = path.indexOf('#');
			int dot = path.lastIndexOf('.');
			if (hash == -1 || !existingOnly)
			{
				if (hash == -1)
				{
					hash = dot;
				}
				if (hash != -1)
				{
					String trkName = path.substring(0, hash);
					String ext = path.substring(dot);
					int sl = trkName.lastIndexOf('/');
					if (sl == -1)
					{
						return;
					}
					String trkNm8 = trkName.substring(sl + 1);
					int minutes = (int) doc.stats.getDuration() / 60;
					int remMin = minutes % 60;
					int hrs = minutes / 60;
					// With distance 12345, ascent 678.9 and a duration of 5400, this gives
					// "#12km34#678m#1h30" plus the extension. The casts bind before the divisions,
					// so all arithmetic is integer.
					String ts = "#" + (int) doc.stats.distance / 1000 + "km" + (int) doc.stats.distance % 1000 / 10 + "#" + (int)doc.stats.ascent + "m#" + hrs + "h" + remMin + ext;
					String tgr = trkNm8 + ts;
					try
					{
						// rename gets only the new file name, while setPath stores the directory
						// with it. setPath runs only after rename succeeds.
						shared.onyx.data.FileUtils.rename(path, tgr);
						doc.setPath(trkName + ts);
					}
					catch (Exception skip)
					{
					}
				}
			}
		}		
	}

	// Drops recently recorded points when the speed between the last two points is implausibly high
	public static void filterSpikes(RouteBuilder builder)
	{
		int lpSz = builder.points.size();
		if (lpSz > 1)
		{
			TrackPoint np = builder.points.item(lpSz - 1);
			TrackPoint pp = builder.points.item(lpSz - 2);
			// Returns without touching stableCount when a fixed point is involved.
			if (np.isFixed() || pp.isFixed())
			{
				return;
			}
			long dt = 0;
			if (np.timestamp > 0 && pp.timestamp > 0)
			{
				dt = np.timestamp - pp.timestamp;
			}
			double spd = 0;
			// Without two positive timestamps, the raw distance stands in for the speed.
			if (dt > 0)
			{
				spd = np.distanceTo(pp) / dt;
			}
			else
			{
				spd = np.distanceTo(pp);
			}
			if (spd == 0)
			{
				return;
			}
			// After a fast step the limit drops to 40, so speed must fall further before points
			// are accepted again.
			if (spd > 70 || (builder.lastSpeed > 70 && spd > 40))
			{
				if (builder.stableCount < 5)
				{
					for (int i = 1; i <= builder.stableCount + 1; i++)
					{
						int idx = -1;
						// Removal goes from the higher index down, so each removal leaves the
						// later targets in place. With 8 points and stableCount 2, indexes 6, 5
						// and 4 are removed and the newest point is kept. With 5 or fewer points,
						// removal starts at the newest point.
						if (lpSz > 5)
						{
							idx = lpSz - 1 - i;
						}
						else
						{
							idx = lpSz - i;
						}
						if (idx >= 0 && !builder.points.item(idx).isFixed())
						{
							builder.selectedPointIndex = -1;
							builder.points.removeAt(idx);
						}
					}
				}
				else
				{
					// After 5 or more stable points, the fast speed is accepted as the new
					// reference and nothing is removed.
					builder.lastSpeed = spd;
				}
				builder.stableCount = 1;
				return;
			}
			builder.lastSpeed = spd;
		}
		// Also counts calls made while there are fewer than two points.
		builder.stableCount++;
	}

	/** The next free file after path for a new recording: "a#3.trk" gives "a#1.trk" or the first free index; null when none is left. */
	public static String nextRecordingFile(String path)
	{
		if (path == null)
		{
			return null;
		}
		// "a#3.trk" becomes "a.trk" and then "a#1.trk". Candidates run up to "a#10.trk", which
		// incrementTrackIndex cannot raise.
		String next = incrementTrackIndex(getBaseName(path) + ".trk");
		while (shared.onyx.data.FileUtils.exists(next))
		{
			String n = incrementTrackIndex(next);
			// An unchanged name means the index cannot grow any further.
			if (n.equals(next))
			{
				return null;
			}
			next = n;
		}
		return next;
	}

	/** The file navigation starts with for a navigation track (its "navfile" property, else the track file), null for other tracks. */
	public static String getNavigationFile(Track track)
	{
		if (!track.isNavigationTrack())
		{
			return null;
		}
		String file = track.getProperty("navfile");
		return file != null ? file : track.getFileName();
	}

	/** Appends the points and waypoints of from (a pending recording) to into. */
	public static void merge(Track from, Track into)
	{
		// Only the source track is locked. Waypoints are added straight to the target's list,
		// without addPoint.
		from.lock();
		try
		{
			for (TrackPoint p : from.getPoints())
			{
				into.addPoint(p);
			}
			for (TrackPoint w : from.getWaypoints())
			{
				into.getWaypoints().add(w);
			}
		}
		finally
		{
			from.unlock();
		}
	}

	/**
	 * Strips every ".mirror/" and then cuts at the first '#', else at the last '.':
	 * "d/.mirror/a#2.trk" gives "d/a". A non-null path with neither character makes substring
	 * throw.
	 */
	public static String getBaseName(String path)
	{
		if (path != null)
		{
			path = path.replace(".mirror/", "");
			int sign = path.indexOf("#");
			int dot = path.lastIndexOf(".");
			if (sign != -1)
			{
				path = path.substring(0, sign);
			}
			else
			{
				path = path.substring(0, dot);
			}
		}
		return path;
	}

	/**
	 * Walks the profile samples and the points together, rescaling the point distances in each
	 * sample span, and optionally rebuilds the markers as packed distance/altitude values.
	 */
	public static void computeDistances(Track doc, boolean placeMarkers)
	{
		StringList<TrackPoint> points = doc.getPoints();
		StringList<ChartPoint> samples = doc.routeBuilder.profileSamples;
		int np = points.size();
		int ns = samples.size();
		if (ns > 1 && np > 1)
		{
			int point = 0;
			int sample = 0;
			Object[] hp = points.array();
			Object[] hs = samples.array();
			TrackPoint p = (TrackPoint) hp[point];
			if (placeMarkers && doc.markers != null)
			{
				doc.markers.clear();
			}
			// The first reference sample is taken from point 0, not from sample 0.
			ChartPoint ts = new ChartPoint(p.distance, p.getAltitude());
			float carry = 0;
			int nextMarkerAt = 0;
			int mixLocationInTrack = 0;
			for (int s = 1; s < ns; s++)
			{
				ChartPoint ntsPt = (ChartPoint) hs[s];
				boolean nt = false;
				while (point < np && !nt)
				{
					p = (TrackPoint) hp[point];
					// Skips points that lie before this sample's x. The first point at or beyond
					// it closes the span.
					if ((int)ntsPt.x > p.distance)
					{
						point++;
					}
					else
					{
						// Rescales the distances of the points covered by this sample span
						float spanRatio = (ntsPt.x > 0 ? ntsPt.ratioTo(ts) : 1);
						float segmentBegin = 0;
						p = (TrackPoint) hp[sample];
						segmentBegin = p.distance;
						float delta = 0;
						float next2 = 0;
						do
						{
							p = (TrackPoint) hp[sample];
							next2 = (p.distance - segmentBegin) * spanRatio + segmentBegin;
							delta = next2 - p.distance;
							p.distance = (int) next2;
							// Each span also shifts by the accumulated change of earlier spans.
							p.distance += (int) carry;
							int msg = (int) p.getAltitude();
							if (msg < 0)
							{
								msg = 0;
							}
							// A marker is added only when the altitude, clamped at 0, differs by
							// at least 5 from the last marker's and the distance is beyond the
							// last marker's.
							if (placeMarkers && p.distance != 0 && msg > 0)
							{
								int dStep = MathUtils.abs(msg - nextMarkerAt);
								if (dStep >= 5)
								{
									if (mixLocationInTrack < p.distance)
									{
										mixLocationInTrack = p.distance;
										doc.markers.append(new Integer(packCoordinates(mixLocationInTrack, msg)));
										nextMarkerAt = msg;
									}
								}
							}
							else if (placeMarkers)
							{
								if (p.distance == 0 && doc.markers.size() == 0)
								{
									if (msg > 0)
									{
										doc.markers.append(new Integer(packCoordinates(p.distance, msg)));
									}
								}
							}
							sample++;
						} while (sample <= point && sample < np);
						// The last point's change in the span is carried into all following spans.
						carry = carry + delta;
						point++;
						sample = point;
						nt = true;
					}
				}
				ts = ntsPt;
			}
			if (p != null)
			{
				// The last point processed gives the total distance, and the closing marker.
				doc.stats.distance = p.distance;
				if (placeMarkers)
				{
					doc.markers.append(new Integer(packCoordinates(doc.stats.distance, p.getAltitude())));
				}
			}
		}
	}

	/**
	 * "d/a#2.trk" gives "d/.mirror/a", creating "d/.mirror" when createDir is set. A path already
	 * under ".mirror", or without '/', gives just its base path.
	 */
	public static String toMirrorPath(String path, boolean createDir)
	{
		if (path != null)
		{
			int h = path.indexOf("#");
			int dot = path.lastIndexOf(".");
			String basePath;
			if (h != -1)
			{
				basePath = path.substring(0, h);			
			}
			else
			{
				basePath = path.substring(0, dot);
			}
			if (!basePath.contains(".mirror"))
			{
				int sl = basePath.lastIndexOf('/');
				if (sl != -1)
				{
					String mirrorDir = basePath.substring(0, sl + 1);
					if (createDir)
					{
						shared.onyx.data.FileUtils.mkdirs(mirrorDir + ".mirror");
					}
					return mirrorDir + ".mirror/"+basePath.substring(sl + 1);
				}
			}
			return basePath;
		}
		return path;
	}


	// Removes the middle of the last three points when it lies on the line through its neighbours
	public static boolean removeCollinear(StringList<TrackPoint> points)
	{
		Object[] h = points.array();
		int size = points.size();
		int cap = size - 1;
		// Needs at least 4 points. A run of 10 removals is cut and restarted.
		if (cap < 3 || collinearCount == recentPoints.length)
		{
			collinearCount = 0;
			return false;
		}
		// After a removal, the point before the removed one stays the anchor for the next call.
		TrackPoint first = (TrackPoint) h[cap-2];
		TrackPoint middle = (TrackPoint) h[cap-1];
		TrackPoint last = (TrackPoint) h[cap];		
		double err = Geometry.deviation(first, middle, last);
		if (err < 0.00001)
		{
			if (collinearCount != recentPoints.length)
			{
				// Every point removed in this run must still lie on the line from the anchor to
				// the newest point, so the line cannot drift.
				for (int i = 0; i < collinearCount; i++)
				{
					err = Geometry.deviation(first, recentPoints[i], last);
					if (err >= 0.00001)
					{
						collinearCount = 0;
						return false;
					}
				}
			}
			// A fixed middle point is kept, and the run count is not reset.
			if (!middle.isFixed())
			{
				points.removeItem(middle);
				recentPoints[collinearCount++] = middle;
				return true;
			}
		}
		else
		{
			collinearCount = 0;
		}
		return false;
	}

	/**
	 * box must hold at least two entries; the projected x and y become the screen position.
	 */
	public static void applyPointOffsets(TrackPoint pt, Projection pointOffsetter, int[] box)
	{
		if (pointOffsetter != null)
		{
			if (pt != null)
			{
				pointOffsetter.project(pt, box);
				pt.screenX = box[0];
				pt.screenY = box[1];				
			}
		}
	}

	/**
	 * Returns -1 for fewer than two points or a null location. Negative distances are skipped, and
	 * on ties the first point wins.
	 */
	public static int findNearestIndex(AltitudeSample location, StringList<TrackPoint> pointz)
	{
		int idx = -1;
		int size = pointz.size();
		Object[] hp = pointz.array();
		if (size > 1 && location != null)
		{
			double minDist = Double.MAX_VALUE;
			for (int i = 0; i < size; i++)
			{
				double dist = location.distanceFrom((TrackPoint) hp[i]);
				if (dist >= 0)
				{
					if (dist < minDist)
					{
						minDist = dist;
						idx = i;
					}
				}
			}
		}
		return idx;
	}

	// Packs a quarter of the first value into the low 18 bits and the second value above them
	public static int packCoordinates(float distFromTrack, float distFromMaybeExt)
	{
		// A negative first value wraps into the top of the 18-bit range, which holds quarters up
		// to 262143.
		int ds2 = ((int) distFromTrack) / 4;
		int ds4 = (int) distFromMaybeExt;
		int ret = ds2;
		ret = ret & 0x3ffff;
		// Only 14 bits are left for the second value, so 8192 and above sets the sign bit.
		// Distance 1000 with altitude 250 packs to 65536250.
		ds4 = ds4 << 18;
		ret = ret | ds4;
		return ret;
	}
}
