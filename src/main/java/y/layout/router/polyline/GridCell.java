package y.layout.router.polyline;

import java.util.HashMap;

import y.geom.Rectangle2D2;
import layout.sequence.LabelSide;
import y.layout.PortCandidate;
import layout.sequence.PortConstraints;

/**
 * Cell of an axis parallel grid located on the layout canvas.
 * <p>
 * The cell boundaries are static and never change. The cells are used as
 * containers for all kind of information during the edge routing.
 * </p>
 * <p>
 * The cell boundaries are represented as a {@link Rectangle2D2}.
 * Every cell instance has a unique id that allows to distinguish them
 * even if the same boundaries are specified for several cells.
 * </p>
 * <p>
 * Further this class provides an optional map to store arbitrary custom values
 * in the {@link GridCell}s.
 * </p>
 */
public class GridCell {

  /**
   * Shared by all cells. Ids are unique only among cells created since the last resetCounter call.
   */
  private static int counter = 0;

  private final int id;
  private final SweepSource owner;
  /**
   * values is always present and holds keyed data such as DataKeys.NODES. data is a separate map
   * that stays null until setData is called.
   */
  private final HashMap values;

  private final Rectangle2D2 rect;
  private IntervalSweep sideSet;
  private HashMap data;

  public GridCell(Rectangle2D2 r, SweepSource owner) {
    super();

    this.rect = r;

    // Ids follow construction order and start at 0 after a reset.
    this.id = counter++;
    this.owner = owner;

    values = new HashMap();
  }

  public GridCell(double x, double y, double width, double height, SweepSource owner) {
    this(new Rectangle2D2(x, y, width, height), owner);
  }

  /**
   * Adds a value to this cell.
   *
   * @param key a key value
   * @param value the value associated with the given key
   * @return the replaced value associated with the key
   */
  public Object put(Object key, Object value) {
    return values.put(key, value);
  }

  /**
   * Gets a value stored in this cell.
   *
   * @param key the key to retrieve the associated value for
   * @return the value
   */
  public Object get(Object key) {
    return values.get(key);
  }

  /**
   * Removes a value from this cell.
   *
   * @param key the key to retrieve the associated value for
   * @return the removed value
   */
  public Object remove(Object key) {
    return values.remove(key);
  }

  /**
   * Removes all registered value from this cell.
   */
  public void clearValues() {
    values.clear();
  }

  IntervalSweep getSideSet() {
    return sideSet;
  }

  void setSideSet(IntervalSweep sideSet) {
    this.sideSet = sideSet;
  }

  HashMap getData() {
    return data;
  }

  void setData(HashMap data) {
    this.data = data;
  }

  public SweepSource getOwner() {
    return owner;
  }

  public int getId() {
    return id;
  }

  /**
   * Resets the counter used for the unique cell ids.
   */
  static void resetCounter() {
    counter = 0;
  }

  public Rectangle2D2 getRect() {
    return rect;
  }

  public double getX() {
    return rect.getX();
  }

  /**
   * Convenience method for {@code getRect().getY()}.
   * @return the y value of the cell
   */
  public double getY() {
    return rect.getY();
  }

  /**
   * Convenience method for {@code getRect().getX() + getRect().getWidth()}.
   * @return maximum x value of the cell
   */
  public double getMaxX() {
    return rect.getX() + rect.getWidth();
  }

  /**
   * Convenience method for {@code getRect().getY() + getRect().getHeight()}.
   * @return maximum y value of the cell
   */
  public double getMaxY() {
    return rect.getY() + rect.getHeight();
  }

  public double getWidth() {
    return rect.getWidth();
  }

  public double getHeight() {
    return rect.getHeight();
  }

  /**
   * LEFT and RIGHT give horizontal segments over the x range at y and maxY. BOTTOM and TOP give
   * vertical segments over the y range at x and maxX. For a cell (10, 20, 30, 40), TOP gives
   * 20..60 at position 40. Null is returned only for a null side.
   */
  public Box2 getSegment(Side side) {
    if (side == Side.LEFT) {
      return new Box2(getX(), getMaxX(), getY(), false);
    }
    else if (side == Side.RIGHT) {
      return new Box2(getX(), getMaxX(), getMaxY(), false);
    }
    else if (side == Side.BOTTOM) {
      return new Box2(getY(), getMaxY(), getX(), true);
    }
    else if (side == Side.TOP) {
      return new Box2(getY(), getMaxY(), getMaxX(), true);
    }
    return null;
  }

  /**
   * Represents the available sides of the grid cells boundaries.
   */
  public static class Side {
    public static final Side LEFT = new Side();
    public static final Side RIGHT = new Side();
    public static final Side TOP = new Side();
    public static final Side BOTTOM = new Side();

    private Side() {}

    /**
     * Provides a side enum entry by a given label position enum entry.
     *
     * @param pos the label position
     * @return left if position is {@link LabelSide#LEFT} or right if position is
     * {@link LabelSide#RIGHT}
     */
    public static Side fromPosition(LabelSide pos) {
      if (LabelSide.LEFT == pos) {
        return LEFT;
      } else if (LabelSide.RIGHT == pos) {
        return RIGHT;
      } else if (LabelSide.BOTTOM == pos) {
        return BOTTOM;
      } else if (LabelSide.TOP == pos) {
        return TOP;
      }
      return null;
    }

    public static Side fromEdgePosition(LabelSide pathPos) {
      return fromFlags(pathPos.getPortConstraints());
    }

    /**
     * When several flags are set, the first match in the order left, right, top, bottom wins. No
     * flag gives null.
     */
    public static Side fromFlags(PortConstraints flags) {
      if(flags.isLeft()) {
        return Side.LEFT;
      } else if(flags.isRight()) {
        return Side.RIGHT;
      } else if(flags.isTop()) {
        return Side.TOP;
      } else if(flags.isBottom()) {
        return Side.BOTTOM;
      }
      return null;
    }

    public static Side fromEdge(PortCandidate weight) {
      return fromPosition(weight.getSide());
    }

    /**
     * Null is returned only when this is none of the four constants.
     */
    public Side opposite() {
      if (this == LEFT) {
        return RIGHT;
      } else if (this == RIGHT) {
        return LEFT;
      } else if (this == BOTTOM) {
        return TOP;
      } else if (this == TOP) {
        return BOTTOM;
      }
      return null;
    }

  }
}
