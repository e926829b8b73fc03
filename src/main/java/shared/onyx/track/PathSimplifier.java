/*
 * Reduces a polyline of chart points by the Douglas-Peucker method, using an explicit stack of
 * index ranges instead of recursion. For any non-empty input the first and last points are kept.
 * Each range is split at the point farthest from its chord while that distance exceeds the
 * tolerance. Kept points are returned in their original order in a new list, while an empty input
 * is returned as is.
 */
package shared.onyx.track;

import java.util.Stack;

import shared.onyx.app.StringList;

public class PathSimplifier {

   // Douglas-Peucker reduction; the tolerance is compared against squared distances
   public static StringList<ChartPoint> simplify(float tolerance, StringList<ChartPoint> points) {
      int size = points.size();
      Object result = new StringList(size);
      // Squared so it compares directly with the squared distances.
      tolerance *= tolerance;
      if (size < 1) {
         return points;
      } else {
         Stack stack = new Stack();
         // Nonzero marks a kept point. A split stores its distance, which exceeds a squared
         // tolerance of at least 0 and so is never 0.
         float[] keep = new float[size];
         keep[0] = 1.0F;
         keep[size - 1] = 1.0F;
         if (size > 2) {
            stack.push(new int[]{0, size - 1});

            while (stack.size() > 0) {
               int[] range = (int[]) stack.pop();
               int index = range[0] + 1;
               int farthestIndex = 0;
               float maxDistance = 0.0F;

               while (index < range[1]) {
                  float distance = perpendicularDistance(points.get(index), points.get(range[0]), points.get(range[1]));
                  int candidate;
                  // Strictly greater keeps the first of several equally far points.
                  if (distance > maxDistance) {
                     candidate = index;
                  } else {
                     float previous = maxDistance;
                     candidate = farthestIndex;
                     distance = previous;
                  }

                  index++;
                  farthestIndex = candidate;
                  maxDistance = distance;
               }

               if (maxDistance > tolerance) {
                  keep[farthestIndex] = maxDistance;
                  stack.push(new int[]{range[0], farthestIndex});
                  stack.push(new int[]{farthestIndex, range[1]});
               }
            }
         }

         int index = 0;

         for (int count = points.size(); index < count; index++) {
            if (keep[index] != 0.0F) {
               ((StringList) result).add(points.get(index));
            }
         }

         return (StringList<ChartPoint>) result;
      }
   }

   /**
    * Squared distance from the point to the start-end segment, with the projection clamped to the
    * endpoints; equal endpoints avoid a division by a zero length. For start (0,0), end (10,0) and
    * point (5,3), the projection is 0.5 and the offset (5,3) is compared with (5,0).
    */
   private static float perpendicularDistance(ChartPoint point, ChartPoint start, ChartPoint end) {
      if (start.equals(end)) {
         return end.distanceSquared(point);
      } else {
         float pointX = point.x;
         float pointY = point.y;
         float startX = start.x;
         float startY = start.y;
         float endX = end.x;
         float endY = end.y;
         float dx = endX - startX;
         float dy = endY - startY;
         float projection = ((pointX - startX) * dx + (pointY - startY) * dy) / (dx * dx + dy * dy);
         if (projection <= 0.0F) {
            return point.distanceSquared(start);
         } else if (projection >= 1.0F) {
            return point.distanceSquared(end);
         } else {
            return new ChartPoint(point.x - start.x, point.y - start.y).distanceSquared(new ChartPoint((end.x - start.x) * projection, projection * (end.y - start.y)));
         }
      }
   }
}
