/*
 * Derives activity figures for one Track from the points and lap markers that its RouteBuilder
 * keeps: elapsed, moving and stopped time, distance, ascent and descent, average and peak speed,
 * and per-point values. RouteBuilder.addPoint drives the running figures. It calls addDistance for
 * each accepted point, and initAltitude and updateAltitude as altitudes are accepted.
 * updateSegment fills provisional pending values measured against the last stored point, and the
 * getTotal methods add these on top until addDistance or updateAltitude clears them. Elapsed time
 * and peak speed are computed once and cached, and node lookups are cached on the Track by
 * position.
 */
package shared.onyx.track;

import shared.onyx.app.MathUtils;
import shared.onyx.app.StringList;
import shared.onyx.filter.MovingAverage;
import shared.onyx.geo.AltitudeSample;
import shared.onyx.track.series.PointCollector;

public class ActivityStats {

   /**
    * Distance in metres from the last stored point to the position passed to updateSegment;
    * addDistance clears it and getTotalDistance adds it on top.
    */
   public float segmentDistance;
   /**
    * Closed moving and stopped spans in milliseconds, from getTimeMillis differences;
    * getMovingTime and getStoppedTime add the open span and divide by 1000.
    */
   public long movingTime;
   public long stoppedTime;
   public float distance;
   public float ascent;
   public float descent;
   /**
    * Provisional rise or fall set by updateSegment, with at most one of the two nonzero;
    * updateAltitude zeroes both when it commits.
    */
   public float pendingAscent;
   public float pendingDescent;
   /**
    * Last committed altitude; 0 means none yet, so initAltitude only seeds it while it is 0 and
    * updateSegment then leaves the difference at 0.
    */
   public float lastAltitude;
   /**
    * Peak smoothed speed in km/h times ten; 0 means not computed, so a track whose peak really is
    * 0 recomputes on each call.
    */
   private float cachedMaxSpeed;
   private Track route;
   /**
    * Reference time in seconds for the live part of getTotalTime: the track start until
    * getTotalTime moves it to the last lap end or last point.
    */
   private long lastTime;
   /**
    * Length of the still-open span, folded into movingTime or stoppedTime only when the next span
    * of the same kind starts.
    */
   private long movingDelta;
   private long stoppedDelta;
   /**
    * Start point of the span whose delta is being updated; a span start that differs from it marks
    * a new span.
    */
   private TrackPoint currentNode;
   private TrackPoint movingStart;
   private TrackPoint stoppedStart;
   /**
    * Closed elapsed seconds, -1 until getTotalTime first computes it; it is set only there, so
    * points added later reach the result only through the live part based on lastTime.
    */
   private int cachedSeconds;

   public ActivityStats(Track route) {
      super();
      this.movingStart = null;
      this.stoppedStart = null;
      this.cachedSeconds = -1;
      this.route = route;
      this.lastTime = this.route.getStartTimeMillis() / 1000L;
   }

   /**
    * Elapsed seconds. The closed part is computed once: with lapIndex of 1 or more, the sum of
    * each start/end marker pair's positive span; otherwise the last minus the first timestamp,
    * floored at 0. While recording, the time since lastTime less the paused seconds is added, e.g.
    * cached 600, lastTime 1000, current 1090 and paused 30 give 660.
    */
   public long getTotalTime() {
      long seconds;
      if (this.cachedSeconds < 0) {
         long computed;
         if (this.route.getPointCount() > 1) {
            if (this.route.routeBuilder.lapIndex >= 1) {
               // Markers come in start/end pairs per lap
               int size = this.route.routeBuilder.markers.size();
               Object[] markers = this.route.routeBuilder.markers.getElements();
               computed = 0L;

               int idx;
               for (idx = 0; idx + 1 < size; idx += 2) {
                  TrackPoint lapStart = (TrackPoint) markers[idx];
                  TrackPoint lapEnd = (TrackPoint) markers[idx + 1];
                  // Pairs with a zero or non-increasing timestamp add nothing; a trailing unpaired
                  // marker is excluded by the loop bound.
                  if (lapEnd.timestamp > lapStart.timestamp && lapEnd.timestamp > 0L && lapStart.timestamp > 0L) {
                     computed += lapEnd.timestamp - lapStart.timestamp;
                     this.lastTime = lapEnd.timestamp;
                  }
               }
            } else {
               TrackPoint last = this.route.getPoint(this.route.getPointCount() - 1);
               TrackPoint first = this.route.getPoint(0);
               computed = last.timestamp - first.timestamp;
               if (computed < 0L) {
                  computed = 0L;
               }

               this.lastTime = last.timestamp;
            }
         } else {
            computed = 0L;
         }

         this.cachedSeconds = (int) computed;
      }

      if (this.route.isRecording()) {
         long _currentTime = this.route.getLastUpdateMillis() / 1000L;
         // Without a last update time the wall clock is used.
         if (_currentTime <= 0L) {
            _currentTime = System.currentTimeMillis() / 1000L;
         }

         long _delta = _currentTime - this.lastTime;
         seconds = this.cachedSeconds + _delta - this.route.getPausedSeconds();
      } else {
         seconds = this.cachedSeconds;
      }

      return seconds;
   }

   /** Total time in seconds. */
   public long getDuration() {
      return this.getTotalTime();
   }

   public float getAscent() {
      return this.ascent;
   }

   public float getDistance() {
      return this.distance;
   }

   public float getAverageSpeed(boolean useCached) {
      float speed;
      if (useCached) {
         speed = this.getMaxSpeed();
      } else {
         if (this.getTotalTime() > 0.0F) {
            // 36 times metres per second gives km/h times ten: 1000 m in 100 s yields 360. This
            // matches the times-ten scale of getMaxSpeed.
            speed = 36.0F * (this.getDistance() / this.getTotalTime());
         } else {
            speed = 0.0F;
         }
      }

      return speed;
   }

   /**
    * With maximum set, the largest sensorValue, never below 0 because the scan starts at 0.
    * Otherwise the mean of the positive values only, e.g. 0, 120 and 140 give 130; with no
    * positive value the sum stays 0 and is returned.
    */
   public float getAggregateValue(boolean maximum) {
      float sum = 0.0F;
      float result;
      if (maximum) {
         result = 0.0F;

         for (TrackPoint point : this.route.routeBuilder.points) {
            result = Math.max(point.sensorValue, result);
         }
      } else {
         int count = 0;

         for (TrackPoint point : this.route.routeBuilder.points) {
            if (point.sensorValue > 0) {
               sum += point.sensorValue;
               ++count;
            }
         }

         result = sum;
         if (count > 0) {
            result = sum / count;
         }
      }

      return result;
   }

   /**
    * Feeds each non-null point that has a nonzero time to the collector, in track order and keyed
    * by its millisecond time, then returns the collector's result.
    */
   public int accumulate(PointCollector collector) {
      for (int index = 0; index < this.route.getPointCount(); index++) {
         TrackPoint _p = this.route.getPoint(index);
         if (_p != null) {
            long _time = _p.getTimeMillis();
            if (_time != 0L) {
               collector.add(_time, this.route.getPoint(index));
            }
         }
      }
      return collector.getResult();
   }

   /**
    * Cumulative distance of the node resolved for the position, or 0 when no node is found.
    */
   public int getNodeValue(AltitudeSample point) {
      TrackPoint node = this.resolveNode(point);
      int value;
      if (node != null) {
         value = node.distance;
      } else {
         value = 0;
      }

      return value;
   }

   /**
    * Returns the resolved node's distance and its whole seconds since the first point, e.g. 90 for
    * a node 90 500 ms after the start; null when there is no node or no first point.
    */
   public int[] getNodeTimes(AltitudeSample point) {
      int[] times = null;
      TrackPoint node = this.resolveNode(point);
      if (node != null) {
         TrackPoint firstNode = this.route.getPoints().get(0);
         if (firstNode != null) {
            times = new int[]{ node.distance, (int) ((node.getTimeMillis() - firstNode.getTimeMillis()) / 1000L) };
         }
      }
      return times;
   }

   /**
    * Smoothed speed per point in km/h. Index 0 stays 0 because the pass starts at 1, and so does
    * every point where a window restarts.
    */
   public static float[] computeSpeeds(StringList<TrackPoint> points) {
      float[] speeds = new float[points.size()];
      computeSmoothedSpeeds(points, speeds, new int[1]);
      return speeds;
   }

   public static float[] extractValues(StringList<TrackPoint> points) {
      float[] values = new float[points.size()];
      if (points != null) {
         int index = 0;

         for (TrackPoint point : points) {
            values[index] = point.sensorValue;
            ++index;
         }
      }

      return values;
   }

   /**
    * Peak smoothed speed in km/h times ten, truncated: a peak of 12.34 km/h gives 123. It is
    * computed over the builder's points on first use and then cached.
    */
   public float getMaxSpeed() {
      float speed;
      if (this.cachedMaxSpeed != 0.0F) {
         speed = this.cachedMaxSpeed;
      } else {
         int[] result = new int[1];
         computeSmoothedSpeeds(this.route.routeBuilder.points, null, result);
         this.cachedMaxSpeed = result[0];
         speed = this.cachedMaxSpeed;
      }

      return speed;
   }

   /**
    * Committed ascent plus the provisional rise from updateSegment; getTotalDescent does the same
    * for descent.
    */
   public float getTotalAscent() {
      return this.pendingAscent + this.ascent;
   }

   public float getTotalDescent() {
      return this.pendingDescent + this.descent;
   }

   /**
    * Replaces, rather than adds to, the provisional values, measuring against the last stored
    * point; nothing changes while no point is stored. With lastAltitude 500 and a point at 497,
    * pendingDescent becomes 3 and pendingAscent 0.
    */
   public void updateSegment(AltitudeSample point) {
      AltitudeSample last = this.route.routeBuilder.points.getLast();
      if (last != null) {
         float delta = 0.0F;
         if (this.lastAltitude != 0.0F) {
            delta = point.getAltitude() - this.lastAltitude;
         }

         float segDistance = (float) point.distanceTo(last);
         if (delta > 0.0F) {
            this.pendingAscent = delta;
            this.pendingDescent = 0.0F;
         } else {
            this.pendingDescent = delta * -1.0F;
            this.pendingAscent = 0.0F;
         }

         this.segmentDistance = segDistance;
      }
   }

   public float getTotalDistance() {
      return this.distance + this.segmentDistance;
   }

   /**
    * Commits a distance step and drops the provisional segment distance, which that step
    * supersedes.
    */
   public void addDistance(float meters) {
      this.segmentDistance = 0.0F;
      this.distance += meters;
   }

   public void initAltitude(float altitude) {
      if (this.lastAltitude == 0.0F) {
         this.lastAltitude = altitude;
      }
   }

   public long getStoppedTime() {
      return (this.stoppedTime + this.stoppedDelta) / 1000L;
   }

   public long getMovingTime() {
      return (this.movingTime + this.movingDelta) / 1000L;
   }

   /**
    * Commits the change since lastAltitude to ascent on a rise, or to descent otherwise (zero
    * included), and uses its direction to split time. A rise opens a moving span at the last
    * stored point and a fall opens a stopped span, unless that point is a segment break. The call
    * that opens a span folds the earlier span of the same kind into its total; later calls set the
    * open delta to the point time minus the span start.
    */
   public void updateAltitude(float altitude, TrackPoint point) {
      this.pendingAscent = 0.0F;
      this.pendingDescent = 0.0F;
      float delta = altitude - this.lastAltitude;
      this.lastAltitude = altitude;
      if (delta > 0.0F) {
         this.ascent += delta;
         if (this.movingStart == null) {
            this.movingStart = this.route.routeBuilder.points.getLast();
            if (this.movingStart.isSegmentBreak()) {
               this.movingStart = null;
            }

            this.stoppedStart = null;
         }

         if (this.movingStart != null && point != null) {
            if (this.currentNode == this.movingStart) {
               this.movingDelta = point.getTimeMillis() - this.movingStart.getTimeMillis();
            } else {
               this.movingTime += this.movingDelta;
               this.movingDelta = 0L;
               this.currentNode = this.movingStart;
            }
         }
      } else {
         this.descent += delta * -1.0F;
         if (this.stoppedStart == null && point != null) {
            this.stoppedStart = this.route.routeBuilder.points.getLast();
            if (this.stoppedStart.isSegmentBreak()) {
               this.stoppedStart = null;
            }

            this.movingStart = null;
         }

         if (this.stoppedStart != null && point != null) {
            if (this.currentNode == this.stoppedStart) {
               this.stoppedDelta = point.getTimeMillis() - this.stoppedStart.getTimeMillis();
            } else {
               this.stoppedTime += this.stoppedDelta;
               this.stoppedDelta = 0L;
               this.currentNode = this.stoppedStart;
            }
         }
      }

   }

   /**
    * Sums positive y rises across samples whose x lies below limit. The first sample at or past
    * limit adds its rise scaled to the part of the step before limit, then the scan stops:
    * previous (100, 50), current (200, 70) and limit 150 add 20 / 100 * 50 = 10. Falls add
    * nothing, and the total is truncated to int.
    */
   public static int computeAscentUpTo(StringList<ChartPoint> samples, float limit) {
      int size = samples.size();
      Object[] elements = samples.getElements();
      float result = 0.0F;
      if (size > 0) {
         // Starting previous at the first sample gives index 0 a rise of 0.
         ChartPoint previous = (ChartPoint) elements[0];
         float total = 0.0F;
         for (int index = 0; index < size; index++) {
            ChartPoint current = (ChartPoint) elements[index];
            float rise = current.y - previous.y;
            float run = current.x - previous.x;
            if (!(current.x >= limit)) {
               if (rise > 0.0F) {
                  total += rise;
               }
               if (index == size - 1) {
                  result = total;
               }
            } else {
               // Interpolate the rise up to the limit
               float partial;
               if (rise > 0.0F) {
                  partial = rise / run * (limit - previous.x);
               } else {
                  partial = rise;
               }
               if (partial > 0.0F) {
                  total += partial;
               }

               result = total;
               break;
            }

            previous = current;
         }

         size--;
         ChartPoint lastSample = samples.get(size);
      }
      return (int) result;
   }

   /**
    * Reuses the node cached on the Track while the position does not differ from the cached one;
    * otherwise it searches and stores both the node and the position.
    */
   private TrackPoint resolveNode(AltitudeSample point) {
      TrackPoint node;
      if (this.route.cachedNearestPoint != null && this.route.cachedPosition != null && !this.route.cachedPosition.differsFrom(point)) {
         node = this.route.cachedNearestPoint;
      } else {
         node = this.findNode(point);
         this.route.cachedNearestPoint = node;
         this.route.cachedPosition = point;
      }

      return node;
   }

   /**
    * A selected map point wins. Otherwise the current index is used, computed once from the
    * nearest point and stored in currentIndex so later lookups reuse it until reset sets it back
    * to -1. An index outside the list yields null, since selected is null on that path.
    */
   private TrackPoint findNode(AltitudeSample position) {
      TrackPoint selected = this.route.getSelectedPoint();
      if (selected != null) {
         return selected;
      } else {
         StringList<TrackPoint> points = this.route.getPoints();
         int index = this.route.getCurrentIndex();
         if (index == -1) {
            index = TrackUtil.findNearestIndex(position, points);
            this.route.routeBuilder.currentIndex = index;
         }

         TrackPoint result;
         if (index != -1 && points != null && points.size() > index) {
            result = points.get(index);
         } else {
            result = selected;
         }

         return result;
      }
   }

   /**
    * Number of steps after point 1 needed to cover 100 m, scanning up to index 19; 3 when that is
    * not reached or with fewer than 3 points. Distances 10, 60 and 115 at indexes 1 to 3 return 2.
    */
   private static int findWindowSize(StringList<TrackPoint> points) {
      int limit = MathUtils.min(20, points.size());
      if (points.size() >= 3) {
         TrackPoint reference = points.get(1);

         for (int index = 2; index < limit; index++) {
            TrackPoint point = points.get(index);
            if (point.distance - reference.distance >= 100) {
               return index - 1;
            }
         }
      }

      return 3;
   }

   // Speeds in km/h over a window of points, smoothed by a moving average
   private static void computeSmoothedSpeeds(StringList<TrackPoint> points, float[] speeds, int[] result) {
      int windowSize = findWindowSize(points);
      // Allows 100 s per window step: a window of 3 that spans over 300 s falls back to the next
      // point alone.
      int maxGapSeconds = windowSize * 100;
      Object[] elements = points.getElements();
      int filterSize = MathUtils.max(5, windowSize);
      MovingAverage filter = new MovingAverage(filterSize, 3);
      int size = points.size();
      float maxSpeed = 0.0F;
      // Pins the window end at the last point once the window runs past the list, or at a segment
      // break reached by the window end, until the start catches up with it.
      int fixedEnd = -1;

      for (int index = 1; index < size; index++) {
         int endIndex = index + windowSize;
         if (endIndex >= size) {
            fixedEnd = size - 1;
         }

         if (fixedEnd >= 0) {
            endIndex = fixedEnd;
         }

         TrackPoint start = (TrackPoint) elements[index];
         TrackPoint end = (TrackPoint) elements[endIndex];
         // The start has reached the pinned end, so smoothing restarts and speeds do not carry
         // across a break or into the tail; the pin is cleared.
         if (start == end) {
            filter = new MovingAverage(filterSize, 3);
            fixedEnd = -1;
         } else {
            // An unpinned end that is not a break sets endIndex to -1, which keeps the window
            // unpinned and enables the gap fallback below; a break keeps its index and becomes the
            // pin.
            if (fixedEnd != -1 || !end.isSegmentBreak()) {
               endIndex = fixedEnd;
            }

            long seconds = (end.getTimeMillis() - start.getTimeMillis()) / 1000L;
            if (endIndex == -1 && seconds > maxGapSeconds) {
               end = (TrackPoint) elements[index + 1];
               seconds = (end.getTimeMillis() - start.getTimeMillis()) / 1000L;
            }

            int meters = end.distance - start.distance;
            // Metres per second times 3.6 gives km/h, so 250 m in 60 s is 15 km/h; spans under one
            // second feed 0.
            float speed = filter.add(seconds >= 1L ? (float) meters / seconds * 3.6F : 0.0F, 1);
            if (speed > maxSpeed) {
               maxSpeed = speed;
            }

            if (speeds != null) {
               speeds[index] = speed;
            }

            fixedEnd = endIndex;
         }
      }

      // Scaled by ten and truncated, so one decimal survives in an int.
      result[0] = (int) (maxSpeed * 10.0F);
   }
}
