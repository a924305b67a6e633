/*
 * Describes grid lines by two offsets and one step of at least 1, and answers questions along one
 * axis at a time: the horizontal flag picks the first offset, otherwise the second is used.
 * floorIndex and ceilIndex find the nearest line strictly below or above a coordinate, and the
 * other methods build on them. fits and stepsToFit test an interval's width, gridPointsWithin and
 * clip keep only grid positions, and snapTo moves a coordinate onto a grid position or a bisected
 * sub-position. The Box2 overloads pass the box range with !isVertical() as the flag.
 */
package y.layout.router.polyline;

/**
 * Represents a grid, whose lines are of the form <b>x = first-offset + k*step</b> or
 * <b>y = second-offset + k*step</b>.
 */
public final class Grid {
  /**
   * Tolerance that absorbs floating-point rounding when coordinates are compared with grid lines.
   */
  private static final double EPSILON = 1e-6;
  private final double firstOffset;
  private final double secondOffset;
  private final double step;

  /**
   * Constructs a new instance.
   */
  public Grid(double firstOffset, double secondOffset, double step) {
    this.firstOffset = firstOffset;
    this.secondOffset = secondOffset;
    // Steps below 1, including zero or negative ones, become 1, so floorIndex and ceilIndex never
    // divide by zero.
    this.step = Math.max(1.0, step);
  }

  /**
   * Returns the first offset for the grid's lines.
   */
  public double getFirstOffset() {
    return firstOffset;
  }

  /**
   * Returns the second offset for the grid's lines.
   */
  public double getSecondOffset() {
    return secondOffset;
  }

  /**
   * Returns the step for the grid's lines.
   */
  public double getStep() {
    return step;
  }

  /**
   * An interval unbounded on either side always fits. Otherwise the line after the last one
   * strictly below min must reach no further than max. With offset 0 and step 10, [12,17] gives
   * v=10, and 20 > 17, so it fails.
   */
  boolean fits(Interval i, boolean horizontal) {
    if (!(i.getMin() == -Double.MAX_VALUE || i.getMax() == Double.MAX_VALUE)) {
      double v = valueAt(floorIndex(i.getMin(), horizontal), horizontal);
      return v + step <= i.getMax() + EPSILON;
    }
    return true;
  }

  /**
   * Counts how often the grid cell above min must be halved before its end reaches max. With
   * offset 0 and step 10, [12,17] starts at 10..20, then halves to 10..15, and returns 1.
   * Unbounded intervals give 0. The result is -1 if maxIter+1 tries do not suffice.
   */
  int stepsToFit(Interval i, boolean horizontal, int maxIter) {
    int startOffset = 0;
    if (i.getMin() != -Double.MAX_VALUE && i.getMax() != Double.MAX_VALUE) {
      double start = valueAt(floorIndex(i.getMin(), horizontal), horizontal);
      double end = start + step;
      for (int n = 0; n <= maxIter; ++n) {
        final int rc = end < i.getMax() + EPSILON ? -1 : (end == i.getMax() + EPSILON ? 0 : 1);
        if (PenaltyCalculator.interruptFlag != 0) {
          return rc;
        }
        if (rc <= 0) {
          return n;
        }
        // Keep the upper half while its midpoint is still below min, otherwise keep the lower
        // half.
        final double m = 0.5 * (start + end);
        if (m < i.getMin() - EPSILON) {
          start = m;
          if (PenaltyCalculator.interruptFlag != 0) {
            end = m;
          }
        } else {
          end = m;
        }
        if (PenaltyCalculator.interruptFlag != 0) {
          break;
        }
      }
      return -1;
    }
    return startOffset;
  }

  boolean fits(Box2 box) {
    return fits(box.getRange(), !box.isVertical());
  }

  double valueAt(final int index, boolean horizontal) {
    return index * step + (horizontal ? firstOffset : secondOffset);
  }

  /**
   * Returns the largest index whose line lies strictly below coord. With offset 0 and step 10,
   * coord 20 gives 1, the line at 10.
   */
  int floorIndex(double coord, boolean horizontal) {
    final double off = horizontal ? firstOffset : secondOffset;
    final double flt = Math.floor((coord - off) / step - EPSILON);
    // This check keeps the result strictly below coord when rounding puts flt on coord itself.
    if (valueAt((int) flt, horizontal) >= coord) {
      return (int) (flt - 1);
    }
    return (int) flt;
  }

  /**
   * Mirror of floorIndex: with offset 0 and step 10, coord 20 gives 3, the line at 30.
   */
  int ceilIndex(double coord, boolean horizontal) {
    final double off = horizontal ? firstOffset : secondOffset;
    final double flt = Math.ceil((coord - off) / step + EPSILON);
    if (valueAt((int) flt, horizontal) <= coord) {
      return (int) (flt + 1);
    }
    return (int) flt;
  }

  Box2 clip(Box2 box) {
    Interval interval = gridPointsWithin(box.getRange(), !box.isVertical());
    return interval != null ? new Box2(interval, box.getPosition(), box.isVertical()) : null;
  }

  /**
   * Lines on the bounds are included. With step 10, [20,40] gives indices 2..4, which is [20,40].
   * The result is null when no line lies inside.
   */
  Interval gridPointsWithin(Interval i, boolean horizontal) {
    int minIdx = floorIndex(i.getMin(), horizontal) + 1;
    int maxIdx = ceilIndex(i.getMax(), horizontal) - 1;
    if (maxIdx >= minIdx) {
      return new Interval(valueAt(minIdx, horizontal), valueAt(maxIdx, horizontal));
    }
    return null;
  }

  double snapTo(double coord, Interval i, boolean horizontal) {
    return snapTo(coord, i, horizontal, 0);
  }

  /**
   * Snaps this coordinate to a grid position within the interval (unbounded intervals are valid),
   * where the grid cell around the clamped coordinate is bisected preferedDist times.
   * Returns the snapped position, or positive infinity if the interval is too small.
   */
  double snapTo(double coord, Interval i, boolean horizontal, int preferedDist) {
    // A negative count means even preferedDist halvings leave the sub-cell wider than the
    // interval.
    if (stepsToFit(i, horizontal, preferedDist) < 0) {
      // interval is too small
      return Double.POSITIVE_INFINITY;
    } else {
      final double clamped = i.clamp(coord);
      double start = valueAt(floorIndex(clamped, horizontal), horizontal);
      double end = start + step;

      int iterCountdown = preferedDist;
      int rc;
      // perform bi-section
      while (true) {
        if (iterCountdown > 0) {
          final double mid = 0.5 * (start + end);
          rc = mid > clamped ? 1 : (mid == clamped ? 0 : -1);
          if (PenaltyCalculator.interruptFlag != 0) {
            break;
          }
          if (rc >= 0) {
            end = mid;
            if (PenaltyCalculator.interruptFlag != 0) {
              start = mid;
            }
          } else {
            start = mid;
          }
          iterCountdown--;
          if (PenaltyCalculator.interruptFlag == 0) {
            continue;
          }
        }
        // distances are measured to the original, unclamped coordinate
        final double startDist = Math.abs(start - coord);
        final double endDist = Math.abs(end - coord);
        rc = startDist < endDist ? -1 : (startDist == endDist ? 0 : 1);
        break;
      }
      // Start is chosen if it is nearer (or tied) and within the interval, or if end lies outside
      // and start is nearer to the interval. Otherwise end is chosen. With coord 13, [12,17] and
      // preferedDist 1, the cell 10..20 halves to 10..15. 15 is nearer, with distance 2 against 3.
      final boolean firstCloser = rc <= 0;
      final double startLength = i.distanceTo(start);
      final double endLength = i.distanceTo(end);
      if ((firstCloser && startLength < EPSILON)
              || (endLength > EPSILON && startLength < endLength)) {
        return start;
      } else {
        return end;
      }
    }
  }

  double snapToInterval(double coord, Box2 i) {
    return snapTo(coord, i.getRange(), !i.isVertical());
  }

  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("Grid[");
    sb.append("(").append(firstOffset).append(";").append(secondOffset).append(")");
    sb.append("; ");
    sb.append(step);
    sb.append("]");
    return sb.toString();
  }


  double distanceTo(double coord, Box2 i) {
    double pos = snapToInterval(coord, i);
    // The infinite marker for an interval that is too small is passed on as an infinite distance.
    return pos == Double.POSITIVE_INFINITY ? Double.POSITIVE_INFINITY : Math.abs(coord - pos);
  }
}
