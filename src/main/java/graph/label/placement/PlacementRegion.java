package graph.label.placement;

import graph.geom.Location;
import graph.geom.Rectangle2D2;
import graph.base.ChainList;
import graph.base.ElementCursor;

/**
 * Region for which the free space is computed.
 */
class PlacementRegion {
  public Rectangle2D2 bounds = null;
  public ChainList freeRects = new ChainList();
  public boolean blocked = false;
  private ChainList obstacles = new ChainList();
  private Rectangle2D2 freeSpace = null;
  private boolean enabled = true;

  public boolean isEnabled() {
    return this.enabled;
  }

  public void setEnabled( boolean enabled ) {
    this.enabled = enabled;
  }

  /**
   * Free space is where the label center may go while the label stays inside the bounds, e.g.
   * bounds (0,0,100,50) and a 20x10 label give centers in (10,5,80,40), then scaled to grid cells.
   */
  void computeFreeSpace( Rectangle2D2 labelBounds, double gcs ) {
    int i = PartialLayouter.abortFlag;
    // compute free space for the label reference point, such that the label
    // (relative to the reference point) stays inside the bounds.
    // note that we need integer coordinates for a feasible computation
    double dx = labelBounds.getWidth()/2,
        dy = labelBounds.getHeight()/2;
    if(bounds != null) {
      if ((labelBounds.getWidth() <= bounds.getWidth()) &&
              (labelBounds.getHeight() <= bounds.getHeight())) {
        freeSpace = scaleRect(new Rectangle2D2(
                bounds.getX() + dx,
                bounds.getY() + dy,
                bounds.getWidth() - labelBounds.getWidth(),
                bounds.getHeight() - labelBounds.getHeight()), gcs, false);
      } else if(labelBounds.getWidth() <= bounds.getWidth()){
        // Fits in width only: the center is restricted to a zero-height band on the middle line;
        // scaling still yields at least one cell.
        freeSpace = scaleRect(new Rectangle2D2(
                bounds.getX() + dx,
                bounds.getY() + bounds.getHeight() * 0.5,
                bounds.getWidth() - labelBounds.getWidth(),
                0), gcs, false);
      } else if(labelBounds.getHeight() <= bounds.getHeight()){
        freeSpace = scaleRect(new Rectangle2D2(
                bounds.getX() + bounds.getWidth() * 0.5,
                bounds.getY() + dy,
                0,
                bounds.getHeight() - labelBounds.getHeight()), gcs, false);
        if(i != 0){
          freeSpace = null;
        }
      } else {
        // A label too large both ways leaves no free space, so isBlocked reports true.
        freeSpace = null;
      }

    }
    // Each free rectangle grows by half the label size on every side, is rounded outwards to cells
    // and added to the obstacles, which accumulate across calls.
    if (freeRects != null) {
      // has to be in grid coordinates
      for (ElementCursor ec = freeRects.cursor(); ec.ok(); ec.next()) {
        Rectangle2D2 boundsRect = ((Rectangle2D2) ec.current());
        // enlarge bounds by the label size around its center
        Rectangle2D2 bounds = new Rectangle2D2(
            boundsRect.getX() - dx,
            boundsRect.getY() - dy,
            boundsRect.getWidth() + labelBounds.getWidth(),
            boundsRect.getHeight() + labelBounds.getHeight());

        // this region is forbidden for the label center now, so scale it and
        // add it to the obstacles list
        obstacles.add(scaleRect(bounds, gcs, true));
        if(i != 0){
          break;
        }
      }
    }
  }

  /**
   * If enlarge == false, scales down the given rect by the given scale factor
   * to the grid cells inside it. Otherwise, creates an enlarged copy
   * of passed rect, such that it contains the original one.
   * If rect is null, null is returned.
   */
  static Rectangle2D2 scaleRect( Rectangle2D2 rect, double scale,
                                boolean enlarge ) {
    if(rect == null)return null;

    // Example with scale 4 and x 5, width 12: enlarging gives cells 1 to 5, covering 4 to 20;
    // shrinking gives x 2, width 2.
    if (enlarge) {
      // round outwards so that the cells cover the passed rect
      return new Rectangle2D2((int) Math.floor(rect.x / scale),
          (int) Math.floor(rect.y / scale),
          (int) Math.ceil(rect.width / scale) + 1,
          (int) Math.ceil(rect.height / scale) + 1);
    } else {
      return new Rectangle2D2((int) Math.ceil(rect.x / scale),
          (int) Math.ceil(rect.y / scale),
          Math.max(1, (int)Math.floor(rect.width / scale) - 1),
          Math.max(1, (int)Math.floor(rect.height / scale) - 1));
    }

  }

  boolean isBlocked() {
    return ((bounds != null) && (freeSpace == null));
  }

  /**
   * Diagonal of the free space in cells, rounded up, e.g. 3x4 gives 5; with no free space it is
   * Integer.MAX_VALUE.
   */
  int getClearance() {
    if (freeSpace != null) {
      return (int)Math.ceil(Math.sqrt(freeSpace.getWidth() * freeSpace.getWidth() +
                             freeSpace.getHeight() * freeSpace.getHeight()));
    } else {
      return Integer.MAX_VALUE;
    }
  }

  /**
   * A point inside any obstacle is never free; otherwise it must lie in the free space, unless the
   * region is disabled or has none.
   */
  boolean isPointFree( Location p ) {
    int i = PartialLayouter.abortFlag;
    boolean isFree = true;
    // first test if p is in an obstacle
    if (obstacles != null) {
      for (ElementCursor c = obstacles.cursor(); c.ok(); c.next()) {
        Rectangle2D2 rect = (Rectangle2D2) c.current();
        isFree = !containsPoint(rect, p);
        if(i != 0){
          return isFree;
        }
        if(!isFree){
          return false;
        }
      }
    }
    // finally test if p is inside the free space
    return isEnabled() ? ((freeSpace != null) ? containsPoint(freeSpace,
        p) : true): true;
  }

  private static boolean containsPoint(Rectangle2D2 rect, Location p2d){
    // All four edges count as inside.
    return p2d.x >= rect.x &&
      p2d.x - rect.x <= rect.width &&
      p2d.y >= rect.y &&
      p2d.y - rect.y <= rect.height;
  }
}
