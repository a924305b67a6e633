package layout.tree;

import java.awt.geom.Rectangle2D;
import java.util.Iterator;
import java.util.List;

/**
 * Holds a layout result and a working copy of it, made in the frame of the inverse orientation.
 * Getters and shifts act on the copy, and applyModification writes the copy back.
 */
class ShapeTransformer
{
  private NodeAligner.Orientation modificationMatrix;
  private LayoutContext2.LayoutResult originalShape;
  private LayoutContext2.LayoutResult modifiedShape;
  
  protected ShapeTransformer() {}
  
  /**
   * Both arguments are required. A null throws NullPointerException before any field is set.
   */
  ShapeTransformer(NodeAligner.Orientation paramTransposition, LayoutContext2.LayoutResult paramLayoutResult)
  {
    if (paramLayoutResult == null) {
      throw new NullPointerException("originalShape was null");
    }
    if (paramTransposition == null) {
      throw new NullPointerException("modificationMatrix was null");
    }
    originalShape = paramLayoutResult;
    modificationMatrix = paramTransposition;
    // The working copy comes from the inverse orientation. Every method below reads or changes
    // this copy, never originalShape directly.
    modifiedShape = paramLayoutResult.transform(paramTransposition.getInverse());
  }
  
  void translate(double paramDouble1, double paramDouble2)
  {
    modifiedShape.translate(paramDouble1, paramDouble2);
  }
  
  void setFrame(double paramDouble1, double paramDouble2, double paramDouble3, double paramDouble4)
  {
    modifiedShape.setFrame(paramDouble1, paramDouble2, paramDouble3, paramDouble4);
  }
  
  void setFrameFromDiagonal(double paramDouble1, double paramDouble2, double paramDouble3, double paramDouble4)
  {
    modifiedShape.setFrameFromDiagonal(paramDouble1, paramDouble2, paramDouble3, paramDouble4);
  }
  
  y.geom.Point2 getPoint(int paramInt)
  {
    return modifiedShape.pointAt(paramInt);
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
  
  double offsetMaxX(double paramDouble)
  {
    return getMaxX() + paramDouble;
  }
  
  double offsetMinY(double paramDouble)
  {
    return getMinY() + paramDouble;
  }
  
  double subtractMaxY(double paramDouble)
  {
    return getMaxY() - paramDouble;
  }
  
  double subtractHeight(double paramDouble)
  {
    return getHeight() - paramDouble;
  }
  
  /**
   * The copy has to come first. Then both sides write the shared shape back, each into its own
   * original with its own matrix.
   */
  void combine(ShapeTransformer paramShapeTransformer)
  {
    modifiedShape.copyFrom(paramShapeTransformer.modifiedShape);
    
    applyModification();paramShapeTransformer.applyModification();
  }
  
  void shiftRight(double paramDouble)
  {
    shiftHorizontally(paramDouble);
  }
  
  /**
   * Up is negative y, so shiftUp(5) shifts by (0, -5).
   */
  void shiftUp(double paramDouble)
  {
    shiftVertically(-paramDouble);
  }
  
  void shiftVertically(double paramDouble)
  {
    shiftBy(0.0D, paramDouble);
  }
  
  void shiftDown(double paramDouble)
  {
    shiftVertically(paramDouble);
  }
  
  /**
   * Left is negative x, so shiftLeft(5) shifts by (-5, 0).
   */
  void shiftLeft(double paramDouble)
  {
    shiftHorizontally(-paramDouble);
  }
  
  void shiftHorizontally(double paramDouble)
  {
    shiftBy(paramDouble, 0.0D);
  }
  
  void shiftBy(double paramDouble1, double paramDouble2)
  {
    modifiedShape.shift(paramDouble1, paramDouble2);
  }
  
  LayoutContext2.LayoutResult getOriginalShape()
  {
    return originalShape;
  }
  
  /**
   * Call this after shifting, or the original never sees the edits made to the working copy.
   */
  void applyModification()
  {
    modifiedShape.modify(originalShape, modificationMatrix);
  }
  
  NodeAligner.Direction pointNearStart(y.geom.Point2 paramPoint2, double paramDouble)
  {
    return placeAlongSide(NodeAligner.Direction.SOUTH, paramPoint2, paramDouble, false);
  }
  
  NodeAligner.Direction pointNearEnd(y.geom.Point2 paramPoint2, double paramDouble)
  {
    return placeAlongSide(NodeAligner.Direction.EAST, paramPoint2, paramDouble, false);
  }
  
  NodeAligner.Direction pointNearCenter(y.geom.Point2 paramPoint2, double paramDouble)
  {
    return placeAlongSide(NodeAligner.Direction.WEST, paramPoint2, paramDouble, false);
  }
  
  NodeAligner.Direction pointNearCenterClipped(y.geom.Point2 paramPoint2, double paramDouble)
  {
    return computeSidePoint(paramPoint2, paramDouble, false);
  }
  
  NodeAligner.Direction pointAtStart(y.geom.Point2 paramPoint2)
  {
    return placeAlongSide(NodeAligner.Direction.SOUTH, paramPoint2, 0.0D, false);
  }
  
  NodeAligner.Direction pointAtEnd(y.geom.Point2 paramPoint2)
  {
    return placeAlongSide(NodeAligner.Direction.EAST, paramPoint2, 0.0D, false);
  }
  
  NodeAligner.Direction pointAtCenter(y.geom.Point2 paramPoint2)
  {
    return placeAlongSide(NodeAligner.Direction.WEST, paramPoint2, 0.0D, false);
  }
  
  NodeAligner.Direction pointAtCenterClipped(y.geom.Point2 paramPoint2)
  {
    return computeSidePoint(paramPoint2, 0.0D, false);
  }
  
  NodeAligner.Direction computeSidePoint(y.geom.Point2 paramPoint2, double paramDouble, boolean paramBoolean)
  {
    return placeAlongSide(NodeAligner.Direction.NORTH, paramPoint2, paramDouble, paramBoolean);
  }
  
  /**
   * Moves the working copy by the computed vector and returns that vector, so the caller can
   * repeat the same move elsewhere.
   */
  private NodeAligner.Direction placeAlongSide(NodeAligner.Direction paramDirection, y.geom.Point2 paramPoint2, double paramDouble, boolean paramBoolean)
  {
    NodeAligner.Direction localDirection = computeAlongSide(paramDirection, paramPoint2, paramDouble, paramBoolean);
    shiftBy(localDirection.component(0), localDirection.component(1));
    
    return localDirection;
  }
  
  /**
   * The length is the side distance minus the gap: a distance of 30 with a gap of 10 moves 20
   * along the direction. With clipping on, a negative length gives ZERO instead of a backward
   * move.
   */
  private NodeAligner.Direction computeAlongSide(NodeAligner.Direction paramDirection, y.geom.Point2 paramPoint2, double paramDouble, boolean paramBoolean)
  {
    paramDouble = sideDistance(paramDirection, paramPoint2) - paramDouble;
    if ((paramBoolean) && (paramDouble < 0.0D)) {
      return NodeAligner.Direction.ZERO;
    }
    return paramDirection.scale(paramDouble);
  }
  
  /**
   * Both branches measure between the same two points and differ only in which one calls
   * distanceTo.
   */
  double sideDistance(NodeAligner.Direction paramDirection, y.geom.Point2 paramPoint2)
  {
    double d;
    if (paramDirection.sum() < 0.0D) {
      d = paramPoint2.distanceTo(getSidePoint(paramDirection));
      if (NodeAligner.guard == 0) {
        return d;
      }
    }
    d = getSidePoint(paramDirection).distanceTo(paramPoint2);
    return d;
  }
  
  double sideDistanceByIndex(int paramInt, y.geom.Point2 paramPoint2)
  {
    return sideDistance(NodeAligner.Direction.fromIndex(paramInt), paramPoint2);
  }
  
  /**
   * Directions map to shape points: NORTH 0, EAST 1, SOUTH 2, anything else 3.
   */
  y.geom.Point2 getSidePoint(NodeAligner.Direction paramDirection)
  {
    if (paramDirection.equals(NodeAligner.Direction.NORTH)) {
      return getPoint(0);
    }
    if (paramDirection.equals(NodeAligner.Direction.EAST)) {
      return getPoint(1);
    }
    if (paramDirection.equals(NodeAligner.Direction.SOUTH)) {
      return getPoint(2);
    }
    return getPoint(3);
  }
  
  y.geom.Point2 moveToStart(y.geom.Point2 paramPoint2)
  {
    return appendSideOffset(NodeAligner.Direction.EAST, paramPoint2);
  }
  
  y.geom.Point2 moveToEnd(y.geom.Point2 paramPoint2)
  {
    return appendSideOffset(NodeAligner.Direction.SOUTH, paramPoint2);
  }
  
  y.geom.Point2 moveToCenter(y.geom.Point2 paramPoint2)
  {
    return appendSideOffset(NodeAligner.Direction.WEST, paramPoint2);
  }
  
  y.geom.Point2 moveToSide(y.geom.Point2 paramPoint2)
  {
    return appendSideOffset(NodeAligner.Direction.NORTH, paramPoint2);
  }
  
  /**
   * Adds the side point into the given point and returns the same object. Directions whose
   * components sum below zero feed addToX; the rest feed addToY.
   */
  private y.geom.Point2 appendSideOffset(NodeAligner.Direction paramDirection, y.geom.Point2 paramPoint2)
  {
    y.geom.Point2 localPoint2 = getSidePoint(paramDirection);
    if (paramDirection.sum() < 0.0D) {
      paramPoint2.addToX(localPoint2);
      if (NodeAligner.guard == 0) {
        return paramPoint2;
      }
    }
    paramPoint2.addToY(localPoint2);
    return paramPoint2;
  }
  
  void alignToStart(y.geom.Point2 paramPoint2)
  {
    applySideOffset(NodeAligner.Direction.EAST, paramPoint2);
  }
  
  void alignToEnd(y.geom.Point2 paramPoint2)
  {
    applySideOffset(NodeAligner.Direction.SOUTH, paramPoint2);
  }
  
  void alignToCenter(y.geom.Point2 paramPoint2)
  {
    applySideOffset(NodeAligner.Direction.WEST, paramPoint2);
  }
  
  void alignToSide(y.geom.Point2 paramPoint2)
  {
    applySideOffset(NodeAligner.Direction.NORTH, paramPoint2);
  }
  
  /**
   * This reverses appendSideOffset: the side point receives the given point, and the argument is
   * left untouched.
   */
  private void applySideOffset(NodeAligner.Direction paramDirection, y.geom.Point2 paramPoint2)
  {
    y.geom.Point2 localPoint2 = getSidePoint(paramDirection);
    if (paramDirection.sum() < 0.0D) {
      localPoint2.addToX(paramPoint2);
      if (NodeAligner.guard == 0) {
        return;
      }
    }
    localPoint2.addToY(paramPoint2);
  }
  
  /**
   * Combines with each transformer in list order, and each step overwrites this working copy.
   * Every element must be a ShapeTransformer or the cast throws ClassCastException.
   */
  void applyAll(List paramList)
  {
    int i = NodeAligner.guard;
    Iterator localIterator = paramList.iterator();
    while (localIterator.hasNext())
    {
      ShapeTransformer localShapeTransformer = (ShapeTransformer)localIterator.next();
      combine(localShapeTransformer);
      if (i != 0) {
        break;
      }
    }
  }
  
  Rectangle2D getShapeBounds()
  {
    return modifiedShape.shapeBounds();
  }
  
  /**
   * Shifts by the gap between the target and the current extent. For example, extent (4, 6) and
   * target (10, 10) give a shift of (6, 4).
   */
  void alignTo(double paramDouble1, double paramDouble2)
  {
    shiftBy(paramDouble1 - getExtentX(), paramDouble2 - getExtentY());
  }
  
  /**
   * Applies the start offset first, then the center offset.
   */
  void alignToBothEnds(y.geom.Point2 paramPoint2)
  {
    alignToStart(paramPoint2);
    alignToCenter(paramPoint2);
  }
  
  void alignToOpposite(y.geom.Point2 paramPoint2)
  {
    alignToEnd(paramPoint2);
    alignToSide(paramPoint2);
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
