/*
 * Holds a LayoutContext2.LayoutResult together with an orientation and a working copy produced by
 * transforming the shape with the orientation's inverse. Every query, shift and placement acts on
 * that working copy. applyModification passes the original shape and the matrix to modify, so
 * edits stay on the copy until that call. Side points are read by index: 0 for NORTH, 1 for EAST,
 * 2 for SOUTH and 3 otherwise. Placement methods measure from a side point to a given point,
 * subtract a gap, and shift the copy along that direction by what remains.
 */
package layout.tree;

import java.awt.geom.Rectangle2D;
import java.util.Iterator;
import java.util.List;

class ShapeTransformer
{
  private NodeAligner.Orientation modificationMatrix;
  private LayoutContext2.LayoutResult originalShape;
  private LayoutContext2.LayoutResult modifiedShape;
  
  /**
   * Leaves all three fields null, while every other method here dereferences them.
   */
  protected ShapeTransformer() {}
  
  ShapeTransformer(NodeAligner.Orientation orientation, LayoutContext2.LayoutResult shape)
  {
    // Each null argument is rejected with its own message before transform is ever called.
    if (shape == null) {
      throw new NullPointerException("originalShape was null");
    }
    if (orientation == null) {
      throw new NullPointerException("modificationMatrix was null");
    }
    originalShape = shape;
    modificationMatrix = orientation;
    // The working copy starts in the inverse-oriented frame; applyModification later hands the
    // same matrix to modify.
    modifiedShape = shape.transform(orientation.getInverse());
  }
  
  void translate(double dx, double dy)
  {
    modifiedShape.translate(dx, dy);
  }
  
  void setFrame(double x, double y, double width, double height)
  {
    modifiedShape.setFrame(x, y, width, height);
  }
  
  void setFrameFromDiagonal(double x1, double y1, double x2, double y2)
  {
    modifiedShape.setFrameFromDiagonal(x1, y1, x2, y2);
  }
  
  y.geom.Point2 getPoint(int index)
  {
    return modifiedShape.pointAt(index);
  }
  
  Rectangle2D getBounds()
  {
    return modifiedShape.bounds();
  }
  
  double getMinX()
  {
    return modifiedShape.minX();
  }
  
  double getWidth()
  {
    return modifiedShape.width();
  }
  
  double getMinY()
  {
    return modifiedShape.minY();
  }
  
  double getCenterX()
  {
    return 0.5D * (modifiedShape.maxX() + modifiedShape.maxY());
  }
  
  double getCenterY()
  {
    return 0.5D * (modifiedShape.minY() + modifiedShape.height());
  }
  
  double getMaxX()
  {
    return modifiedShape.maxX();
  }
  
  double getMaxY()
  {
    return modifiedShape.maxY();
  }
  
  double getHeight()
  {
    return modifiedShape.height();
  }
  
  double getExtentX()
  {
    return modifiedShape.extentX();
  }
  
  double getExtentY()
  {
    return modifiedShape.extentY();
  }
  
  void flush()
  {
    modifiedShape.flush();
  }
  
  double offsetMaxX(double delta)
  {
    return getMaxX() + delta;
  }
  
  double offsetMinY(double delta)
  {
    return getMinY() + delta;
  }
  
  double subtractMaxY(double delta)
  {
    return getMaxY() - delta;
  }
  
  double subtractHeight(double delta)
  {
    return getHeight() - delta;
  }
  
  void combine(ShapeTransformer other)
  {
    // Copies the other's working shape into this one, then runs applyModification on both, so this
    // write-back already sees the copied geometry.
    modifiedShape.copyFrom(other.modifiedShape);
    
    applyModification();other.applyModification();
  }
  
  void shiftRight(double distance)
  {
    shiftHorizontally(distance);
  }
  
  void shiftUp(double distance)
  {
    // Up and left are the negative axis directions, so shiftUp(5) shifts by (0,-5).
    shiftVertically(-distance);
  }
  
  void shiftVertically(double distance)
  {
    shiftBy(0.0D, distance);
  }
  
  void shiftDown(double distance)
  {
    shiftVertically(distance);
  }
  
  void shiftLeft(double distance)
  {
    shiftHorizontally(-distance);
  }
  
  void shiftHorizontally(double distance)
  {
    shiftBy(distance, 0.0D);
  }
  
  void shiftBy(double dx, double dy)
  {
    modifiedShape.shift(dx, dy);
  }
  
  LayoutContext2.LayoutResult getOriginalShape()
  {
    return originalShape;
  }
  
  void applyModification()
  {
    // Edits to the working copy reach the original only through this call; combine runs it on both
    // shapes it touches.
    modifiedShape.modify(originalShape, modificationMatrix);
  }
  
  NodeAligner.Direction pointNearStart(y.geom.Point2 point, double gap)
  {
    return placeAlongSide(NodeAligner.Direction.SOUTH, point, gap, false);
  }
  
  NodeAligner.Direction pointNearEnd(y.geom.Point2 point, double gap)
  {
    return placeAlongSide(NodeAligner.Direction.EAST, point, gap, false);
  }
  
  NodeAligner.Direction pointNearCenter(y.geom.Point2 point, double gap)
  {
    return placeAlongSide(NodeAligner.Direction.WEST, point, gap, false);
  }
  
  NodeAligner.Direction pointNearCenterClipped(y.geom.Point2 point, double gap)
  {
    return computeSidePoint(point, gap, false);
  }
  
  NodeAligner.Direction pointAtStart(y.geom.Point2 point)
  {
    return placeAlongSide(NodeAligner.Direction.SOUTH, point, 0.0D, false);
  }
  
  NodeAligner.Direction pointAtEnd(y.geom.Point2 point)
  {
    return placeAlongSide(NodeAligner.Direction.EAST, point, 0.0D, false);
  }
  
  NodeAligner.Direction pointAtCenter(y.geom.Point2 point)
  {
    return placeAlongSide(NodeAligner.Direction.WEST, point, 0.0D, false);
  }
  
  NodeAligner.Direction pointAtCenterClipped(y.geom.Point2 point)
  {
    return computeSidePoint(point, 0.0D, false);
  }
  
  NodeAligner.Direction computeSidePoint(y.geom.Point2 point, double gap, boolean clip)
  {
    // The only placement entry taking clip from its caller; pointNearCenterClipped and
    // pointAtCenterClipped both pass false.
    return placeAlongSide(NodeAligner.Direction.NORTH, point, gap, clip);
  }
  
  private NodeAligner.Direction placeAlongSide(NodeAligner.Direction direction, y.geom.Point2 point, double gap, boolean clip)
  {
    // The vector is both applied as a shift and returned, so callers learn how far the shape
    // moved.
    NodeAligner.Direction vector = computeAlongSide(direction, point, gap, clip);
    shiftBy(vector.component(0), vector.component(1));
    
    return vector;
  }
  
  private NodeAligner.Direction computeAlongSide(NodeAligner.Direction direction, y.geom.Point2 point, double amount, boolean clip)
  {
    // Example: side distance 10 and gap 4 give a direction scaled by 6; distance 3 and gap 4 give
    // -1, which becomes ZERO only when clip is set and otherwise moves the shape back by 1.
    amount = sideDistance(direction, point) - amount;
    if ((clip) && (amount < 0.0D)) {
      return NodeAligner.Direction.ZERO;
    }
    return direction.scale(amount);
  }
  
  double sideDistance(NodeAligner.Direction direction, y.geom.Point2 point)
  {
    double d;
    // Directions whose components sum below zero measure from the point to the side point, all
    // others from the side point to the point.
    if (direction.sum() < 0.0D) {
      d = point.distanceTo(getSidePoint(direction));
      if (NodeAligner.guard == 0) {
        return d;
      }
    }
    d = getSidePoint(direction).distanceTo(point);
    return d;
  }
  
  double sideDistanceByIndex(int index, y.geom.Point2 point)
  {
    return sideDistance(NodeAligner.Direction.fromIndex(index), point);
  }
  
  y.geom.Point2 getSidePoint(NodeAligner.Direction direction)
  {
    if (direction.equals(NodeAligner.Direction.NORTH)) {
      return getPoint(0);
    }
    if (direction.equals(NodeAligner.Direction.EAST)) {
      return getPoint(1);
    }
    if (direction.equals(NodeAligner.Direction.SOUTH)) {
      return getPoint(2);
    }
    // Any direction other than NORTH, EAST or SOUTH maps to index 3.
    return getPoint(3);
  }
  
  y.geom.Point2 moveToStart(y.geom.Point2 point)
  {
    return appendSideOffset(NodeAligner.Direction.EAST, point);
  }
  
  y.geom.Point2 moveToEnd(y.geom.Point2 point)
  {
    return appendSideOffset(NodeAligner.Direction.SOUTH, point);
  }
  
  y.geom.Point2 moveToCenter(y.geom.Point2 point)
  {
    return appendSideOffset(NodeAligner.Direction.WEST, point);
  }
  
  y.geom.Point2 moveToSide(y.geom.Point2 point)
  {
    return appendSideOffset(NodeAligner.Direction.NORTH, point);
  }
  
  private y.geom.Point2 appendSideOffset(NodeAligner.Direction direction, y.geom.Point2 point)
  {
    // Mutates and returns the caller's point: negative-sum directions add the side point through
    // addToX, others through addToY.
    y.geom.Point2 sidePoint = getSidePoint(direction);
    if (direction.sum() < 0.0D) {
      point.addToX(sidePoint);
      if (NodeAligner.guard == 0) {
        return point;
      }
    }
    point.addToY(sidePoint);
    return point;
  }
  
  void alignToStart(y.geom.Point2 point)
  {
    applySideOffset(NodeAligner.Direction.EAST, point);
  }
  
  void alignToEnd(y.geom.Point2 point)
  {
    applySideOffset(NodeAligner.Direction.SOUTH, point);
  }
  
  void alignToCenter(y.geom.Point2 point)
  {
    applySideOffset(NodeAligner.Direction.WEST, point);
  }
  
  void alignToSide(y.geom.Point2 point)
  {
    applySideOffset(NodeAligner.Direction.NORTH, point);
  }
  
  private void applySideOffset(NodeAligner.Direction direction, y.geom.Point2 point)
  {
    // Unlike appendSideOffset, this changes the side point obtained from the shape, using the
    // given point as the amount.
    y.geom.Point2 sidePoint = getSidePoint(direction);
    if (direction.sum() < 0.0D) {
      sidePoint.addToX(point);
      if (NodeAligner.guard == 0) {
        return;
      }
    }
    sidePoint.addToY(point);
  }
  
  void applyAll(List transformers)
  {
    int i = NodeAligner.guard;
    // Each listed transformer is combined in iteration order, and every combine copies that
    // entry's working shape into this one.
    Iterator it = transformers.iterator();
    while (it.hasNext())
    {
      ShapeTransformer transformer = (ShapeTransformer)it.next();
      combine(transformer);
      if (i != 0) {
        break;
      }
    }
  }
  
  Rectangle2D getShapeBounds()
  {
    return modifiedShape.shapeBounds();
  }
  
  void alignTo(double targetX, double targetY)
  {
    // Moves the shape so that its extent lands on the target; extent (5,7) with target (20,10)
    // shifts by (15,3).
    shiftBy(targetX - getExtentX(), targetY - getExtentY());
  }
  
  void alignToBothEnds(y.geom.Point2 point)
  {
    // Applies the EAST offset and then the WEST offset to the same side points.
    alignToStart(point);
    alignToCenter(point);
  }
  
  void alignToOpposite(y.geom.Point2 point)
  {
    // Applies the SOUTH offset first, then the NORTH offset.
    alignToEnd(point);
    alignToSide(point);
  }
  
  double getHeightDifference()
  {
    return getMinY() - getHeight();
  }
  
  NodeAligner.Orientation getMatrix()
  {
    return modificationMatrix;
  }
  
  double getDiagonalDifference()
  {
    return getMaxX() - getMaxY();
  }
}
