package layout.tree;

import layout.sequence.as;

/**
 * Helper class to aggregate the port distances of an edge layout.
 */
class PortDistances {
  private s.b transform;

  private as edgeLayout;

  /** Source distances, made non-negative in the constructor. */
  private double sourceDx;
  private double sourceDy;

  /** Target distances. */
  private double targetDx;
  private double targetDy;

  PortDistances(s.b transform, as edgeLayout) {
    this.transform = transform;
    this.edgeLayout = edgeLayout;

    // source computation
    s.c sdir = s.c.a(edgeLayout.if_(), edgeLayout.for_());
    // Both directions are transformed before they are split into x and y parts.
    sdir = sdir.a(transform);
    sourceDx = sdir.if_(0);
    sourceDy = sdir.if_(1);

    // target computation
    s.c tdir = s.c.a(edgeLayout.do_(), edgeLayout.a());
    tdir = tdir.a(transform);

    targetDx = tdir.if_(0);
    targetDy = tdir.if_(1);

    // Make negative source distances positive, shifting the target distances.
    if (sourceDx < 0) {
      targetDx += sourceDx;
      sourceDx = -sourceDx;
    }
    if (sourceDy < 0) {
      targetDy += sourceDy;
      sourceDy = -sourceDy;
    }
  }

  s.b getTransform() {
    return transform;
  }

  as getEdgeLayout() {
    return edgeLayout;
  }

  /**
   * Offsets according to direction.
   * 
   * @param dir direction.
   * @return offset for the direction.
   */
  public double getOffset(s.c dir) {
    // Two directions give only the target part and the other two give target plus source; any
    // other direction throws.
    if (dir.equals(s.c.do_)) {
      return getTargetDy();
    }
    if (dir.equals(s.c.new_)) {
      return getTargetDy() + getSourceDy();
    }
    if (dir.equals(s.c.int_)) {
      return getTargetDx();
    }
    if (dir.equals(s.c.if_)) {
      return getTargetDx() + getSourceDx();
    }
    throw new IllegalArgumentException("Invalid direction " + dir);
  }

  /**
   * Source distance along y.
   * 
   * @return sourceDy.
   */
  public double getSourceDy() {
    return sourceDy;
  }

  /**
   * Source distance along x.
   * 
   * @return sourceDx.
   */
  public double getSourceDx() {
    return sourceDx;
  }

  /**
   * Target distance along x.
   * 
   * @return targetDx.
   */
  public double getTargetDx() {
    return targetDx;
  }

  /**
   * Target distance along y.
   * 
   * @return targetDy.
   */
  public double getTargetDy() {
    return targetDy;
  }

  public double getTargetX() {
    return targetDx;
  }

  public double getTargetY() {
    return targetDy;
  }

  public double getWidth() {
    return targetDx + sourceDx;
  }

  public double getHeight() {
    return targetDy + sourceDy;
  }

  public double getCenterX() {
    // Only sourceDx is halved: targetDx 20 and sourceDx 10 give 25.
    return targetDx + sourceDx / 2.0d;
  }
}
