package layout.grouping;

import java.awt.geom.Rectangle2D;

import y.base.DataProvider;
import y.base.Node;
import y.base.NodeList;
import y.geom.YDimension;
import layout.sequence.LayoutGraph;

/**
 * Group bounds calculator that enlarges the bounds of a group to a minimum size and places
 * the inner nodes according to a given horizontal and vertical alignment.
 *
 */
public class NodeAlignment extends InsetsGroupBoundsCalculator {

  /**
   * The data provider key to the {@link y.geom.YDimension} that specify the minimum size of a group. Suitable values
   * for this data provider are registered to the group nodes. For example, registering
   * <code>new YDimension(50, 50)</code> for a group node ensures that the group node has a minimum size
   * of 50 units in x and y direction.
   *
   * @see #setDataKey(Object)
   * @see GroupingKeys#MINIMUM_NODE_SIZE_DPKEY
   */
  private Object dataKey;
  /**
   * The minimum width.
   */
  private double minWidth;
  /**
   * The minimum height.
   */
  private double minHeight;
  /**
   * The horizontal alignment for inner nodes. A value of 0 means left aligned,
   * 0.5 means centered and 1 means a right alignment.
   */
  private double xAlignment = 0.5d;
  /**
   * The vertical alignment for inner nodes. A value of 0 means top aligned,
   * 0.5 means centered and 1 means a bottom alignment.
   */
  private double yAlignment = 0.5d;


  /**
   * Creates a new instance of <code>NodeAlignment</code>.
   * Binds the default data provider key {@link GroupingKeys#MINIMUM_NODE_SIZE_DPKEY} for
   * minimum group size.
   */
  public NodeAlignment() {
    this(GroupingKeys.MINIMUM_NODE_SIZE_DPKEY);
  }

  /**
   * Creates a new instance of <code>NodeAlignment</code>.
   *
   * @param dataKey the data provider key that contains {@link y.geom.YDimension} instances
   *                to store the minimum size of a group for each group node.
   */
  public NodeAlignment(Object dataKey) {
    this.dataKey = dataKey;
  }

  /**
   * Returns the bounding box of the group, enlarged to the minimum size according to the
   * vertical and horizontal alignment of the group contents.
   *
   * @param graph the source graph.
   * @param local the group node.
   * @param localNodes the nodes inside the group.
   * @return a <code>Rectangle2D</code> instance that represents the
   *         bounding box of the group content, according to the given vertical and horizontal alignment.
   * @see #getXAlignment()
   * @see #getYAlignment()
   */
  public Rectangle2D calculateBounds(LayoutGraph graph, Node local, NodeList localNodes) {
    double mw = minWidth;
    double mh = minHeight;

    // With a null key or no registered provider, only the minimum size set on this instance
    // applies.
    if (dataKey != null) {
      DataProvider dp = graph.getDataProvider(dataKey);
      if (dp != null) {
        // The value must be a YDimension or null. A non-null value replaces both the width and the
        // height minimum.
        YDimension d2do = (YDimension) dp.get(local);
        if (d2do != null) {
          mw = d2do.width;
          mh = d2do.height;
        }
      }
    }

    Rectangle2D r = super.calculateBounds(graph, local, localNodes);
    double x = r.getX();
    double y = r.getY();
    double width = r.getWidth();
    double height = r.getHeight();

    // The bounds only grow, never shrink. For example, width 30, minimum 50 and xAlignment 0.5
    // move x left by 10, so the content ends up centered. With xAlignment 0, x stays put and the
    // content sits at the left.
    if (width < mw) {
      x -= xAlignment * (mw - width);
      width = mw;
    }
    if (height < mh) {
      y -= yAlignment * (mh - height);
      height = mh;
    }
    r.setFrame(x, y, width, height);
    return r;
  }

  /**
   * Returns the horizontal alignment.
   *
   * @return a value between 0d and 1d.
   * @see #setXAlignment(double)
   */
  public double getXAlignment() {
    return xAlignment;
  }

  /**
   * Specifies the horizontal alignment.
   *
   * @param xAlignment a value between 0d and 1d.
   * @see #getXAlignment()
   */
  public void setXAlignment(double xAlignment) {
    // NaN fails both comparisons and is rejected.
    if (xAlignment >= 0.0 && xAlignment <= 1.0) {
      this.xAlignment = xAlignment;
    } else {
      throw new IllegalArgumentException("xAlignment must be between 0 and 1. Given alignment is: " + xAlignment);
    }
  }

  /**
   * Returns the vertical alignment.
   *
   * @return a value between 0d and 1d.
   * @see #setYAlignment(double)
   */
  public double getYAlignment() {
    return yAlignment;
  }

  /**
   * Specifies the vertical alignment.
   *
   * @param yAlignment a value between 0d and 1d.
   * @see #getYAlignment()
   */
  public void setYAlignment(double yAlignment) {
    if (yAlignment >= 0.0 && yAlignment <= 1.0) {
      this.yAlignment = yAlignment;
    } else {
      throw new IllegalArgumentException("yAlignment must be between 0 and 1. Given alignment is: " + yAlignment);
    }
  }

  /**
   * Returns the {@link y.base.DataProvider} key to provide group node size.
   *
   * @return the {@link y.base.DataProvider} key to provide group node size.
   * @see #setDataKey(Object)
   */
  public Object getDataKey() {
    return dataKey;
  }

  /**
   * Specifies the {@link y.base.DataProvider} key to provide group node size.
   *
   * @param dataKey the {@link y.base.DataProvider} key to provide group node size.
   * @see #getDataKey()
   */
  public void setDataKey(Object dataKey) {
    this.dataKey = dataKey;
  }

  /**
   * Sets the minimum size of the group node.
   *
   * @param minimumSize the {@link y.geom.YDimension} that holds the minimum values.
   * @see #getMinimumSize()
   */
  public void setMinimumSize(YDimension minimumSize) {
    // Only the numbers are kept, so later changes to minimumSize have no effect. A null argument
    // throws NullPointerException. The default of 0 never enlarges a group.
    minWidth = minimumSize.width;
    minHeight = minimumSize.height;
  }

  /**
   * Returns the minimum size of the group node.
   *
   * @return the {@link y.geom.YDimension} that holds the minimum values.
   * @see #setMinimumSize(y.geom.YDimension)
   */
  public YDimension getMinimumSize() {
    return new YDimension(minWidth, minHeight);
  }
}
