/*
 * Keeps an ordered list of routing bounds and moves the two coordinates held by the context object
 * to their edges. Each shrink method writes a bound's x extent into the first coordinate and keeps
 * the second. Each move method writes the bound's y extent into the second coordinate and keeps
 * the first. The By variants can first widen the bound by DEFAULT_DISTANCE. Subclasses fill the
 * list in their constructors, so indices depend on the order in which they add bounds.
 */
package layout.tree;

import java.util.ArrayList;
import java.util.List;

import layout.sequence.bh;

/**
 * Routing bounds along which the current point of a shape is moved.
 */
abstract class PathBounds {
  /**
   * Margin used when a By method is called with useDefaultShrink set.
   */
  static final double DEFAULT_DISTANCE = 20.0d;

  static final int UP = 0;
  static final int RIGHT = 1;
  static final int DOWN = 2;
  static final int LEFT = 3;

  /**
   * Holds only complete bounds, because addBound rejects the others; getBound indices follow
   * insertion order.
   */
  protected List bounds = new ArrayList();

  /**
   * Receives every coordinate change through do_; the current pair is read back through byte_ and
   * if__2.
   */
  protected ah context;

  protected PathBounds(ah context) {
    this.context = context;
  }

  /**
   * Adds a complete RoutingBound.
   */
  void addBound(RoutingBound bound) {
    if (!bound.isComplete()) {
      throw new IllegalArgumentException("RoutingBound is not complete " + bound);
    }
    bounds.add(bound);
  }

  RoutingBound getBound(int index) {
    return ((RoutingBound) bounds.get(index));
  }

  /**
   * The copy's margin replaces the bound's own margin rather than adding to it. Example: x values
   * 10 and 50 with margin 20 give minX -10 and maxX 70.
   */
  private RoutingBound getBoundAdjusted(final int index, final boolean useDefaultShrink) {
    RoutingBound bound = getBound(index);
    if (useDefaultShrink) {
      double margin = PathBounds.DEFAULT_DISTANCE;
      bound = bound.expand(margin);
    }
    return bound;
  }

  int boundCount() {
    return bounds.size();
  }

  public y.b.n sourcePointAt(int index) {
    RoutingBound bound = getBound(index);
    return sourcePoint(bound);
  }

  private y.b.n sourcePoint(RoutingBound bound) {
    // Built from the bound's minimum y and the context's current target and source coordinates;
    // sourcePointAt and targetPointAt do not change the context.
    return new y.b.n(bound.getMinY(), getTargetCoord(), getSourceCoord());
  }

  public y.b.n targetPointAt(int index) {
    RoutingBound bound = getBound(index);
    return targetPoint(bound);
  }

  private y.b.n targetPoint(RoutingBound bound) {
    return new y.b.n(getTargetCoord(), bound.getMaxY(), getSourceCoord());
  }

  void shrinkSource(final int index) {
    RoutingBound bound = getBoundAdjusted(index, false);
    shrinkSourceTo(bound);
  }

  void shrinkSourceBy(final int index, final boolean useDefaultShrink) {
    RoutingBound bound = getBoundAdjusted(index, useDefaultShrink);
    shrinkSourceTo(bound);
  }

  void shrinkSourceTo(RoutingBound bound) {
    // Shrinking the source uses the right edge (max x), while shrinkTargetTo uses the left edge
    // (min x).
    double sourceCoord = bound.getMaxX();
    setBoundPosition(sourceCoord);
  }

  void shrinkTarget(final int index) {
    RoutingBound bound = getBoundAdjusted(index, false);
    shrinkTargetTo(bound);
  }

  void shrinkTargetBy(final int index, final boolean useDefaultShrink) {
    RoutingBound bound = getBoundAdjusted(index, useDefaultShrink);
    shrinkTargetTo(bound);
  }

  void shrinkTargetTo(RoutingBound bound) {
    double targetCoord = bound.getMinX();
    setBoundPosition(targetCoord);
  }

  void moveSource(final int index) {
    RoutingBound bound = getBoundAdjusted(index, false);
    moveSourceTo(bound);
  }

  void moveSourceBy(final int index, final boolean useDefaultShrink) {
    RoutingBound bound = getBoundAdjusted(index, useDefaultShrink);
    moveSourceTo(bound);
  }

  void moveSourceTo(RoutingBound bound) {
    // Moving the source uses the top edge (min y); moveTargetTo uses max y.
    double targetCoord = bound.getMinY();
    extendBound(targetCoord);
  }

  void moveTarget(final int index) {
    RoutingBound bound = getBoundAdjusted(index, false);
    moveTargetTo(bound);
  }

  void moveTargetBy(final int index, final boolean useDefaultShrink) {
    RoutingBound bound = getBoundAdjusted(index, useDefaultShrink);
    moveTargetTo(bound);
  }

  void moveTargetTo(RoutingBound bound) {
    double targetCoord = bound.getMaxY();
    extendBound(targetCoord);
  }

  private void extendBound(double targetCoord) {
    // The second coordinate is replaced and the current first one is passed back unchanged.
    context.do_(getSourceCoord(), targetCoord);
  }

  private void setBoundPosition(double coord) {
    // The mirror of extendBound: only the first coordinate changes.
    context.do_(coord, getTargetCoord());
  }

  protected double getSourceCoord() {
    return context.byte_();
  }

  protected double getTargetCoord() {
    return context.if__2();
  }

  /*
   * RoutingBound.
   */
  static class RoutingBound {
    private y.b.m point0;
    private y.b.m point1;
    /**
     * Defaults to 0, so only copies made by expand grow the extent.
     */
    private double margin;

    RoutingBound() {
    }

    /**
     * Shares the point objects of the given bound; only the margin differs.
     */
    RoutingBound(final RoutingBound bound, final double margin) {
      this.margin = margin;
      this.point0 = bound.point0;
      this.point1 = bound.point1;
    }

    RoutingBound(y.b.m point0, y.b.m point1) {
      this.point0 = point0;
      this.point1 = point1;
    }

    RoutingBound(y.b.m point0) {
      this.point0 = point0;
    }

    /**
     * Adds a point to this routing bound. The first point is assigned to
     * point0, a point equal to point0 is ignored, and adding a further
     * point when two are already set fails.
     */
    void addPoint(final y.b.m point) {
      if (this.point0 == null) {
        this.point0 = point;
        return;
      }
      if (this.point0.equals(point)) {
        return;
      }
      if (this.point1 != null) {
        throw new IllegalStateException("RoutingBound still has two points assigned");
      }
      this.point1 = point;
    }

    RoutingBound expand(final double margin) {
      return new RoutingBound(this, margin);
    }

    boolean isComplete() {
      // One point is enough, since the min and max getters fall back to point0 alone when point1
      // is null.
      return point0 != null;
    }

    double getMargin() {
      return margin;
    }

    double getWidth() {
      return getMaxX() - getMinX();
    }

    /**
     * Return the maximum x value.
     * 
     * @return the maximum x value.
     */
    double getMaxX() {
      if (point1 == null) {
        // With a single point the bound is a square of side 2 * margin around it, or a bare point
        // when the margin is 0.
        return point0.a() + margin;
      }
      return Math.max(point0.a() + margin, point1.a() + margin);
    }

    double getMinX() {
      if (point1 == null) {
        return point0.a() - margin;
      }
      return Math.min(point0.a() - margin, point1.a() - margin);
    }

    double getHeight() {
      return getMaxY() - getMinY();
    }

    /**
     * Return the maximum y value.
     * 
     * @return the maximum y value.
     */
    double getMaxY() {
      if (point1 == null) {
        return point0.if_() + margin;
      }
      return Math.max(point0.if_() + margin, point1.if_() + margin);
    }

    double getMinY() {
      if (point1 == null) {
        return point0.if_() - margin;
      }
      return Math.min(point0.if_() - margin, point1.if_() - margin);
    }

    y.b.m getPoint1() {
      return point1;
    }

    y.b.m getPoint0() {
      return point0;
    }

    public boolean equals(Object o) {
      if (this == o)
        return true;
      if (o == null || getClass() != o.getClass())
        return false;

      RoutingBound that = (RoutingBound) o;

      // Margin is not compared, so a bound and its expanded copy are equal and share a hash code.
      if (point0 != null ? !point0.equals(that.point0) : that.point0 != null)
        return false;
      if (point1 != null ? !point1.equals(that.point1) : that.point1 != null)
        return false;

      return true;
    }

    public int hashCode() {
      int result;
      result = (point0 != null ? point0.hashCode() : 0);
      // Point order matters here: swapping point0 and point1 generally changes the hash, matching
      // equals.
      result = 29 * result + (point1 != null ? point1.hashCode() : 0);
      return result;
    }

    public String toString() {
      return "RoutingBound{" + "point0=" + point0 + ", point1=" + point1 + " | " + "width=" + getWidth()
          + ", height=" + getHeight() + '}';
    }
  }

  /**
   * Bounds of two shapes; the second one is the shape that is moved.
   */
  static class PairedPathBounds extends PathBounds {
    PairedPathBounds() {
      // No context is stored, so methods that read or write coordinates need a context to be
      // present.
      super(null);
    }

    PairedPathBounds(final ah parent, ah current) {
      super(current);

      // Add parent bound.
      RoutingBound parentBound = new RoutingBound();
      // Two opposite corners; if they coincide, addPoint ignores the second and the bound holds
      // one point.
      parentBound.addPoint(new y.b.m(parent.d(), parent.b()));
      parentBound.addPoint(new y.b.m(parent.for_(), parent.a()));
      addBound(parentBound);

      // Add current bound.
      RoutingBound currentBound = new RoutingBound();
      currentBound.addPoint(new y.b.m(current.d(), current.b()));
      currentBound.addPoint(new y.b.m(current.for_(), current.a()));
      addBound(currentBound);
    }
  }

  /**
   * Bounds for routing towards the target point of an edge.
   */
  static class TargetPathBounds extends PathBounds {
    private y.b.m pathPoints;
    private y.c.p targetPoint;
    private boolean appended;

    TargetPathBounds(s.b trans, bh g, y.d.h e, ah context) {
      super(context);
      // Kept so that appendTargetPoint can add it to the context's shape later.
      targetPoint = g.char_(e);
      targetPoint.a();
      pathPoints = s.a(trans, g.f(e));
      final RoutingBound pathBound = new RoutingBound();
      // The only bound, at index 0, is a single point with no margin.
      pathBound.addPoint(new y.b.m(pathPoints.a(), pathPoints.if_()));
      addBound(pathBound);
    }

    y.b.m getPathPoints() {
      return pathPoints;
    }

    /**
     * Appends the target point to the shape; this may only happen once.
     */
    void appendTargetPoint() {
      if (appended) {
        // The appended flag makes both appendTargetPoint and finish usable only once per instance.
        throw new IllegalStateException("TargetPoints already have beend appended");
      }
      context.try__2();
      context.c().a(targetPoint);
      appended = true;
    }

    public void applyPathPoints() {
      // Sets both coordinates at once, unlike the shrink and move methods.
      context.do_(pathPoints.a(), pathPoints.if_());
    }

    public void finish() {
      // Order matters: the path point is applied before the target point is appended, and only
      // then are int_ and try__2 called on the context.
      applyPathPoints();
      appendTargetPoint();
      context.int_();
      context.try__2();
    }
  }
}
