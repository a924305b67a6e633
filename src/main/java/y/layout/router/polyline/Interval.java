/*
 * Closed range of doubles whose ends are kept in ascending order. It offers tolerance-aware tests
 * for overlap, containment and equality, and distances to points and to other ranges. Static
 * helpers build the intersection, union or gap of two ranges, or turn two ranges into an
 * axis-aligned rectangle. Instances are immutable, so every combining helper returns a new
 * Interval.
 */
package y.layout.router.polyline;

import y.geom.Rectangle2D2;

public class Interval {
   private final double min;
   private final double max;

   /**
    * Arguments may come in either order: new Interval(5, 1) stores min 1 and max 5.
    */
   public Interval(double first, double second) {
      this.min = Math.min(first, second);
      this.max = Math.max(first, second);
   }

   public double getMin() {
      return this.min;
   }

   public double getMax() {
      return this.max;
   }

   public double getCenter() {
      return 0.5D * (this.min + this.max);
   }

   /**
    * Both ends are inclusive.
    */
   public boolean contains(double value) {
      return value >= this.min && value <= this.max;
   }

   public double getLength() {
      return this.max - this.min;
   }

   public boolean overlaps(Interval other) {
      return this.overlapsWithTolerance(other, 0.0D);
   }

   /**
    * A positive tolerance asks for more than a shared end: [0, 2] and [2, 4] overlap with
    * tolerance 0 (0 <= 4 and 2 >= 2), but not with 1e-6, since 2 - 1e-6 < 2. A negative tolerance
    * lets a small gap count as overlap.
    */
   public boolean overlapsWithTolerance(Interval other, double tolerance) {
      return this.min + tolerance <= other.max && this.max - tolerance >= other.min;
   }

   public double distanceTo(double value) {
      if (value < this.min) {
         return this.min - value;
      } else {
         return value > this.max ? value - this.max : 0.0D;
      }
   }

   /**
    * Zero when the ranges overlap or touch; otherwise the width of the gap, so [0, 2] to [5, 8]
    * gives 3.
    */
   public double distanceToRange(Interval other) {
      if (this.max < other.min) {
         return other.min - this.max;
      } else {
         return this.min > other.max ? this.min - other.max : 0.0D;
      }
   }

   public boolean isInside(Interval other) {
      return this.isInsideWithTolerance(other, 1.0E-6D);
   }

   /**
    * Both tests are strict, so with tolerance 0 an interval is not inside an identical one, while
    * the 1e-6 default accepts equal ends.
    */
   public boolean isInsideWithTolerance(Interval other, double tolerance) {
      return other.min - tolerance < this.min && other.max + tolerance > this.max;
   }

   public double clamp(double value) {
      if (value < this.min) {
         return this.min;
      } else {
         return value > this.max ? this.max : value;
      }
   }

   public boolean isBelow(Interval other) {
      return this.max < other.min;
   }

   public boolean isAbove(Interval other) {
      return this.min > other.max;
   }

   public String toString() {
      return (new StringBuffer()).append("[").append(this.min).append(", ").append(this.max).append("]").toString();
   }

   public boolean equalsWithTolerance(Interval other) {
      return this.equalsWithin(other, 1.0E-6D);
   }

   /**
    * The comparison is strict: a difference of exactly tolerance on either end makes the intervals
    * unequal.
    */
   public boolean equalsWithin(Interval other, double tolerance) {
      return Math.abs(this.min - other.min) < tolerance && Math.abs(this.max - other.max) < tolerance;
   }

   /**
    * Touching ranges count as overlapping, so [0, 2] and [2, 4] yield the zero-length interval [2,
    * 2] rather than null.
    */
   public static Interval intersection(Interval first, Interval second) {
      if (!first.overlaps(second)) {
         return null;
      } else {
         double low = Math.max(first.min, second.min);
         double high = Math.min(first.max, second.max);
         return new Interval(low, high);
      }
   }

   public static Interval union(Interval first, Interval second) {
      double low = Math.min(first.min, second.min);
      double high = Math.max(first.max, second.max);
      return new Interval(low, high);
   }

   public static Interval unionWithValue(Interval interval, double value) {
      double low = Math.min(interval.min, value);
      double high = Math.max(interval.max, value);
      return new Interval(low, high);
   }

   // the gap between two intervals, or null if they overlap
   public static Interval gap(Interval first, Interval second) {
      // For [0, 2] and [5, 8], smallerMax is 2 and largerMin is 5, giving [2, 5]. Touching ranges
      // such as [0, 2] and [2, 4] give the empty gap [2, 2] because the test is strict.
      double smallerMax = Math.min(first.max, second.max);
      double largerMin = Math.max(first.min, second.min);
      return smallerMax > largerMin ? null : new Interval(smallerMax, largerMin);
   }

   /**
    * The x interval supplies the minimum x and the width; the y interval supplies the minimum y
    * and the height.
    */
   public static Rectangle2D2 toBox(Interval xInterval, Interval yInterval) {
      return new Rectangle2D2(xInterval.min, yInterval.min, xInterval.getLength(), yInterval.getLength());
   }

   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (other != null && this.getClass() == other.getClass()) {
         Interval interval = (Interval)other;
         // compareDoubles orders by value and breaks numeric ties by bit pattern, so ends of 0.0
         // and -0.0 make intervals unequal, while NaN ends compare equal to each other.
         if (compareDoubles(interval.max, this.max) != 0) {
            return false;
         } else {
            return compareDoubles(interval.min, this.min) == 0;
         }
      } else {
         return false;
      }
   }

   public int hashCode() {
      // Both zeros hash as 0L, so 0.0 and -0.0 ends share a hash even though equals tells them
      // apart; equal intervals therefore always hash alike.
      long bits = this.min != 0.0D ? Double.doubleToLongBits(this.min) : 0L;
      int result = (int)(bits ^ bits >>> 32);
      bits = this.max != 0.0D ? Double.doubleToLongBits(this.max) : 0L;
      result = 31 * result + (int)(bits ^ bits >>> 32);
      return result;
   }

   private static int compareDoubles(double first, double second) {
      if (first > second) {
         return 1;
      } else if (first < second) {
         return -1;
      } else {
         long firstBits = Double.doubleToLongBits(first);
         long secondBits = Double.doubleToLongBits(second);
         return firstBits == secondBits ? 0 : (firstBits > secondBits ? 1 : -1);
      }
   }
}
