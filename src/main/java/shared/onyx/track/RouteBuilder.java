/*
 * Accumulates a track's points as they arrive and derives markers, an altitude profile and
 * extremes from them. addPoint routes each point by kind. Tagged points become stops, lap breaks
 * or named segments, which add start/end marker pairs. Plain points pass duplicate,
 * altitude-outlier and speed filters, and feed distance and altitude commits to the track's stats.
 * reset clears the per-build state, writeState writes the point lists, and postProcess reverses
 * the track in place, mirroring distances, times, profile x values and marker order.
 */
package shared.onyx.track;

import shared.onyx.app.PropertyFile;
import shared.onyx.app.StringList;
import shared.onyx.geo.AltitudeSample;
import shared.onyx.io.StateWriter;
import shared.onyx.langjava.StringTable;
import shared.onyx.app.Log;
import shared.onyx.map.Projection;
import shared.onyx.overlay.OverlayItem;
import shared.onyx.overlay.OverlayList;
import shared.onyx.overlay.OverlayTypes;
import shared.onyx.track.series.PointCollector;

public class RouteBuilder {

   /**
    * Index of the point nearest the last looked-up position, -1 when none; the stats node lookup
    * sets it and reset clears it.
    */
   public int currentIndex;
   /**
    * A minAltitude below 0 counts as unset in addPoint; reset sets it to 200000 so the first
    * accepted altitude replaces it.
    */
   public float minAltitude;
   public float maxAltitude;
   public TrackPoint southWestBound;
   public TrackPoint northEastBound;
   public PointList points;
   public StringList<TrackPoint> stopPoints;
   public StringList<ChartPoint> profileSamples;
   /**
    * Start/end pairs, one pair per lap or named segment, whose timestamps give the elapsed time in
    * ActivityStats.getTotalTime.
    */
   public StringList<TrackPoint> markers;
   public StringList<TrackPoint> extraPoints;
   public double scale;
   public int mode;
   private static int sampleLimit = 36;
   /**
    * Reference for the next comparison; it also moves to fast points that the speed filter skips,
    * but not to rejected outliers.
    */
   private TrackPoint previousPoint;
   /**
    * Value that addPoint returns: the last point stored outside batch mode.
    */
   private TrackPoint lastPoint;
   private Track route;
   private TrackPoint startNode;
   private TrackPoint endNode;
   public int lastIndex;
   public PointCollector pendingSelection;
   /**
    * Whether altitude changes feed profile samples and stats commits; it is false for routes with
    * more than one segment.
    */
   private boolean useFilter;
   public int lapIndex;
   /**
    * Altitude outliers counted since the last reset or reference switch.
    */
   public int outlierCount;
   /**
    * True while the speed filter is skipping points.
    */
   private boolean paused;
   /**
    * Ring of the last four accepted gradients, indexed by sampleCount modulo 4.
    */
   private float[] recentDeltas;
   private int sampleCount;
   private float spanDelta;
   public PointCollector rangeFilter;
   /**
    * Altitude change summed since the last profile sample.
    */
   private float pendingDrift;
   PropertyFile dataBuffer;
   public int pointCount;
   private int[] scratchIndex;
   /** Spike filter state (TrackUtil.filterSpikes): speed of the last accepted step and steady steps since the last spike. */
   public double lastSpeed;
   public int stableCount;
   /** Index of the point chosen on the map, -1 for none. */
   public int selectedPointIndex = -1;

   RouteBuilder(Track trackDb) {
      super();
      this.mode = 0;
      this.southWestBound = null;
      this.northEastBound = null;
      this.dataBuffer = null;
      this.points = new PointList();
      this.stopPoints = new StringList<TrackPoint>();
      this.profileSamples = new StringList<ChartPoint>();
      this.markers = new StringList<TrackPoint>();
      this.scale = 100;
      this.currentIndex = -1;
      this.useFilter = true;
      this.paused = false;
      this.recentDeltas = new float[4];
      this.scratchIndex = new int[2];
      this.route = trackDb;
      this.southWestBound = new TrackPoint(new AltitudeSample("-89:00:00", "179:00:00"), null, null);
      this.northEastBound = new TrackPoint(new AltitudeSample("89:00:00", "-179:00:00"), null, null);
   }

   /**
    * Mixes the point count with the product of the bound corners' coordinates. When the south-west
    * latitude is not above -89.0, its starting value from the constructor, the first and last
    * points are used instead; an empty route gives 0.
    */
   @Override
   public int hashCode() {
      int size = this.points.size();
      TrackPoint first;
      TrackPoint last;
      if (this.southWestBound != null && this.northEastBound != null && this.southWestBound.getLatitude() > -89.0) {
         first = this.southWestBound;
         last = this.northEastBound;
      } else if (size > 0) {
         first = this.points.get(0);
         last = this.points.get(size - 1);
      } else {
         first = null;
         last = null;
      }

      int hash;
      if (first != null && last != null) {
         hash = (int) (first.getLatitude() * first.getLongitude() * last.getLatitude() * last.getLongitude());
      } else {
         hash = 0;
      }

      return size ^ hash;
   }

   /**
    * Writes points, stop points, markers and extra points in that order; a null list is skipped
    * with nothing written in its place.
    */
   protected void writeState(StateWriter writer) {
      if (this.points != null) {
         writer.write(this.points.toArray());
      }

      if (this.stopPoints != null) {
         writer.write(this.stopPoints.toArray());
      }

      if (this.markers != null) {
         writer.write(this.markers.toArray());
      }

      if (this.extraPoints != null) {
         writer.write(this.extraPoints.toArray());
      }

   }

   /**
    * Gives every point the last point's altitude, but only when the count equals expectedSize; any
    * other count leaves altitudes untouched.
    */
   protected void flattenAltitudes(int expectedSize) {
      int size = this.points.size();
      if (size == expectedSize) {
         float altitude = this.points.getLast().getAltitude();
         int index = 0;

         while (index < size) {
            this.points.get(index).setAltitude(altitude);
            ++index;
         }

      }
   }

   /**
    * Adds one point and returns the last point stored outside batch mode. For tagged, duplicate,
    * skipped or batch points that is the earlier value, and for a rejected altitude outlier it is
    * null.
    */
   protected TrackPoint addPoint(TrackPoint nextPoint, boolean batch) {
      String routeType = this.route.pointType;
      String routeName = this.route.getName();
      Projection routeInfo = this.route.projection;

      // First point in route setup
      if (this.lapIndex == 0 && this.points.size() == 0) {
         this.lapIndex++;
         // Only a first point that is not a named segment opens the route-named start/end pair.
         if (!nextPoint.isNamedSegment()) {
            this.endNode = new TrackPoint(nextPoint, StringTable.trackEnd + " " + routeName, routeType);
            this.startNode = new TrackPoint(nextPoint, StringTable.trackStart + " " + routeName, routeType);
            this.markers.add(this.startNode);
            this.markers.add(this.endNode);
         }
      }

      // Tagged point handling
      if (nextPoint.tag != null) {
         // Offsets are applied before the point is filed, for stops too.
         TrackUtil.applyPointOffsets(nextPoint, routeInfo, this.scratchIndex);

         int pointCount = this.points.size();
         // Stop points go only to stopPoints, never into points.
         if (nextPoint.isStop()) {
            this.stopPoints.add(nextPoint);
         } else {
            // A segment break counts as a lap marker only once the first lap exists and more than
            // one point is stored; earlier breaks are stored like other tagged points.
            if (!nextPoint.isSegmentBreak() || this.lapIndex <= 0 || pointCount <= 1) {
               if (nextPoint.isNamedSegment()) {
                  TrackPoint lastPoint = this.points.getLast();
                  String nextPointInfo = nextPoint.getSegmentName();
                  if (lastPoint != null && !lastPoint.isNamedSegment()) {
                     // Pins the open end marker to the last plain point before the new named
                     // segment begins.
                     this.markers.getLast().moveTo(lastPoint);
                  }

                  this.startNode = new TrackPoint(nextPoint, "Start(" + nextPointInfo + ")", routeType);
                  this.endNode = new TrackPoint(nextPoint, "End(" + nextPointInfo + ")", routeType);
                  this.markers.add(this.startNode);
                  this.markers.add(this.endNode);
               }
            } else {
               // Lap marker
               TrackPoint lastPoint = this.points.getLast();
               // Close the current lap and open the next one
               if (!lastPoint.isSegmentBreak()) {
                  // Replaces the open end marker with a copy at the last point named End(n), then
                  // opens lap n+1, so lapIndex 1 leaves End(1), Start(2), End(2). A break right
                  // after a break opens no empty lap.
                  this.markers.removeLast();
                  lastPoint = new TrackPoint(lastPoint, "End(" + this.lapIndex + ")", routeType);
                  this.markers.add(lastPoint);
                  this.lapIndex++;
                  this.startNode = new TrackPoint(nextPoint, "Start(" + this.lapIndex + ")", routeType);
                  this.endNode = new TrackPoint(nextPoint, "End(" + this.lapIndex + ")", routeType);
                  this.markers.add(this.startNode);
                  this.markers.add(this.endNode);
               }
            }

            // Tagged points add no distance; they take the previous point's cumulative distance.
            this.points.add(nextPoint);
            if (this.previousPoint != null) {
               nextPoint.distance = this.previousPoint.distance;
            }

            this.previousPoint = nextPoint;
         }
      } else if (this.previousPoint != null) {
         // Only points that differ from the previous one are processed
         if (nextPoint.differsFrom(this.previousPoint)) {
            float altitude = nextPoint.getAltitude();
            // A zero altitude is treated as missing and looked up in the elevation model when one
            // is set.
            if (altitude == 0.0F && this.route.getElevationModel() != null) {
               altitude = this.route.getElevationModel().getElevation(nextPoint);
               nextPoint.setAltitude(altitude);
            }

            float lastAltitude = this.previousPoint.getAltitude();
            // Distance from last point
            float distance = (float) nextPoint.distanceTo(this.previousPoint);

            // Slope calculation
            float slopeAngle = altitude - lastAltitude;
            // Absolute rise per metre: 3 m over 60 m gives 0.05.
            float gradient = Math.abs(slopeAngle / distance);

            // Time difference, or 1 without usable timestamps
            long dt = 1L;
            // Distance per timestamp unit; with missing or equal timestamps, dt is 1 and the speed
            // is the raw distance.
            if (nextPoint.timestamp > 0L && this.previousPoint.timestamp > 0L && nextPoint.timestamp != this.previousPoint.timestamp) {
               dt = nextPoint.timestamp - this.previousPoint.timestamp;
            }
            float pointSpeed = distance / dt;

            // Outlier filtering (check for extreme anomalies)
            if (altitude == 0.0F && (slopeAngle > 100.0F || slopeAngle < -100.0F)) {
               // Accepted points do not clear the counter, so the 101st outlier since the last
               // reset or switch becomes the new reference, and addPoint still returns null.
               this.outlierCount++;
               // After too many outliers the point becomes the new reference
               if (this.outlierCount > 100) {
                  this.previousPoint = nextPoint;
                  this.outlierCount = 0;
               }
               return null;
            } else {
               // The reference moves even when the speed filter below skips the point, so the next
               // step is measured from here.
               this.previousPoint = nextPoint;

               // Points at or above the speed limit are skipped while far apart or timestamped
               if (!this.route.unfiltered && !(pointSpeed < this.route.speedLimit) && (!(distance < 10000.0F) || nextPoint.timestamp > 0L)) {
                  this.paused = true;
               } else {
                  // After skipped points measure the distance from the last added point
                  if (this.paused) {
                     this.paused = false;
                     // The gap across skipped points is counted as one jump from the last stored
                     // point; with none stored any more the point adds no distance, as a first one.
                     distance = this.points.size() == 0 ? 0.0F : (float) nextPoint.distanceTo(this.points.getLast());
                  }

                  this.route.stats.addDistance(distance);

                  // Running average of the last four gradients
                  float avgRecentDelta = (this.recentDeltas[0] + this.recentDeltas[1] + this.recentDeltas[2] + this.recentDeltas[3]) / 4.0F + 0.3F;
                  // The average above excludes the current gradient, and the 0.3 margin lets flat
                  // stretches pass: gradients 0.05, 0.1, 0.05 and 0.1 give 0.375, so 0.2 is
                  // accepted and 0.5 rejected.
                  this.recentDeltas[this.sampleCount % 4] = gradient;
                  ++this.sampleCount;

                  // Altitude is only used if the rise is below twice the distance
                  if (this.route.unfiltered || slopeAngle < distance * 2.0F) {
                     this.route.stats.initAltitude(altitude);

                     // Initialize speed samples
                     if (this.profileSamples.size() == 0) {
                        // This first sample is added even when the gradient checks below fail.
                        this.profileSamples.add(new ChartPoint(this.route.stats.distance, altitude));
                     }

                     // Accept the altitude if the gradient is plausible
                     if (this.route.unfiltered || this.sampleCount > 4 && altitude > 1.0F && avgRecentDelta < 2.0F && gradient < avgRecentDelta && gradient >= 0.0F) {
                        // Because sampleCount must exceed 4, the first four steps counted by it
                        // never get here.
                        if (this.useFilter) {
                           this.pendingDrift += slopeAngle;
                           // Detect significant drift threshold
                           if (this.pendingDrift > 4.0F || this.pendingDrift < -4.0F) {
                              // Rises and falls cancel. Steps of +1.5, +2 and +1 reach 4.5, which
                              // adds a sample at the current distance and commits the whole change
                              // since the last commit to the stats.
                              this.pendingDrift = 0.0F;
                              this.profileSamples.add(new ChartPoint(this.route.stats.distance, altitude));
                              this.route.stats.updateAltitude(altitude, nextPoint);
                           }
                        }

                        // Track lowest altitude
                        if (this.minAltitude < 0.0F || this.minAltitude > altitude) {
                           this.minAltitude = altitude;
                           this.route.lowestPoint = nextPoint;
                        }

                        // Track highest altitude
                        if (this.maxAltitude < altitude) {
                           this.maxAltitude = altitude;
                           this.route.highestPoint = nextPoint;
                        }
                     }
                  }

                  // Cumulative distance in whole metres, truncated.
                  nextPoint.distance = (int) this.route.stats.distance;
                  TrackUtil.applyPointOffsets(nextPoint, routeInfo, this.scratchIndex);

                  // Batch points leave lastPoint unchanged and skip auto-reduction.
                  if (batch) {
                     this.points.add(nextPoint);
                  } else {
                     this.points.add(nextPoint);
                     this.lastPoint = nextPoint;
                     // Reduce the collected points when enabled
                     if (this.route.autoReduce && this.route.recordCount > 300 && TrackUtil.removeCollinear(this.points)) {
                        this.route.reduced = true;
                     }
                  }

                  // Re-read because reduction may have removed points; the end marker follows
                  // whatever is last.
                  nextPoint = this.points.getLast();
                  if (this.endNode != null) {
                     this.endNode.moveTo(nextPoint);
                     // The start marker takes the first nonzero timestamp when its own point had
                     // none.
                     if (this.startNode.timestamp == 0L && nextPoint.timestamp != 0L) {
                        this.startNode.timestamp = nextPoint.timestamp;
                     }
                  }

               }
            }
         }
      } else {
         // First plain point: stored without filtering at the current cumulative distance; min and
         // max are seeded only for unfiltered routes.
         TrackUtil.applyPointOffsets(nextPoint, routeInfo, this.scratchIndex);
         this.points.add(nextPoint);
         nextPoint.distance = (int) this.route.stats.distance;
         this.previousPoint = nextPoint;
         this.lastPoint = nextPoint;
         if (this.route.unfiltered) {
            this.minAltitude = nextPoint.getAltitude();
            this.maxAltitude = nextPoint.getAltitude();
            this.route.lowestPoint = nextPoint;
            this.route.highestPoint = nextPoint;
         }
      }

      return this.lastPoint;
   }

   /**
    * Clears the per-build state; stop points survive unless clearStops is set.
    */
   protected void reset(boolean clearStops) {
      this.lapIndex = 0;
      this.outlierCount = 0;
      // An empty TrackPoint, so addPoint returns a non-null point for tagged points until a plain
      // point is stored.
      this.lastPoint = new TrackPoint();
      this.previousPoint = null;
      this.points = new PointList();
      this.pendingSelection = null;
      if (clearStops) {
         this.stopPoints = new StringList<TrackPoint>();
      }

      this.markers = new StringList<TrackPoint>();
      this.dataBuffer = new PropertyFile();
      this.currentIndex = -1;
      // Must be set before profileSamples is cleared below. Multi-segment routes keep their existing
      // samples.
      this.useFilter = this.route.segments.size() <= 1;
      this.minAltitude = 200000.0F;
      this.maxAltitude = 0.0F;
      this.spanDelta = 0.0F;
      this.pendingDrift = 0.0F;
      this.recentDeltas = new float[4];
      this.sampleCount = 0;
      this.points.clear();
      if (this.useFilter) {
         this.profileSamples.clear();
      }

   }

   /**
    * Reverses the list and mirrors each point: distance becomes the total minus the distance, and
    * timestamp becomes lastTime - t + firstTime, so with times from 100 to 400 a point at 150
    * moves to 350. It needs at least one element, and postProcess only passes lists of two or
    * more.
    */
   private void mirrorTimes(StringList<TrackPoint> list) {
      int size = list.size();
      Object[] elements = list.getElements();
      int totalDistance = (int) this.route.stats.getDistance();
      long firstTime = ((TrackPoint) elements[0]).timestamp;
      long lastTime = ((TrackPoint) elements[size - 1]).timestamp;
      list.reverse();

      for (int index = 0; index < size; ++index) {
         TrackPoint point = (TrackPoint) elements[index];
         point.distance = totalDistance - point.distance;
         point.timestamp = lastTime - point.timestamp + firstTime;
      }

   }

   /**
    * Moves each nav point of the track to the last point of its own geometry and stores it; a
    * failure is logged and the remaining nav points are still updated.
    */
   private void mirrorNavPoints(Track track) {
      OverlayList overlays = new OverlayList();
      track.collectOverlays(overlays, false, null);
      StringList navPoints = new StringList();

      for (OverlayItem item : overlays.getItems()) {
         if (item.getTypeId() == OverlayTypes.Registry.getInstance().navPoint.getId() && item instanceof NavPoint) {
            navPoints.add((NavPoint) item);
         }
      }

      for (NavPoint navPoint : (StringList<NavPoint>) navPoints) {
         try {
            navPoint.setPosition(navPoint.getGeometry().getPoints().getLast());
            track.updateNavPoint(navPoint);
         } catch (Exception e) {
            Log.error("mirrorNavPoint " + navPoint + " failed!", e);
         }
      }

   }

   /**
    * Reverses the profile and mirrors x against the total distance: with 5000 m, an x of 1200
    * becomes 3800.
    */
   private void mirrorProfile(StringList<ChartPoint> list) {
      int size = list.size();
      Object[] elements = list.getElements();
      int totalDistance = (int) this.route.stats.getDistance();
      list.reverse();

      for (int index = 0; index < size; ++index) {
         ChartPoint sample = (ChartPoint) elements[index];
         sample.x = totalDistance - sample.x;
      }

   }

   /**
    * Swaps neighbours pairwise from the front, so the objects rotate one place forward, with the
    * first ending last, while tags and timestamps stay at their positions: [A, B, C] tagged a, b,
    * c becomes [B, C, A], still tagged a, b, c.
    */
   private void swapNeighbours(StringList<TrackPoint> list) {
      int size = list.size();
      Object[] elements = list.getElements();

      for (int index = 0; index < size - 1; index++) {
         TrackPoint current = (TrackPoint) elements[index];
         TrackPoint next = (TrackPoint) elements[index + 1];
         PointTag tag = current.tag;
         long timestamp = current.timestamp;
         current.tag = next.tag;
         current.timestamp = next.timestamp;
         next.tag = tag;
         next.timestamp = timestamp;
         elements[index] = next;
         elements[index + 1] = current;
      }
   }

   /**
    * Reverses the route in place; lists with fewer than two entries are left as they are, while
    * nav points are updated in every case.
    */
   public void postProcess() {
      if (this.points != null && this.points.size() > 1) {
         this.mirrorTimes(this.points);
      }

      this.mirrorNavPoints(this.route);
      if (this.profileSamples != null && this.profileSamples.size() > 1) {
         this.mirrorProfile(this.profileSamples);
      }

      if (this.extraPoints != null && this.extraPoints.size() > 1) {
         this.mirrorTimes(this.extraPoints);
      }

      if (this.markers != null && this.markers.size() > 1) {
         this.swapNeighbours(this.markers);
      }

   }
}
