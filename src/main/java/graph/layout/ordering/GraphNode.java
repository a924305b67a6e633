/*
 * Holds the size, position and scoring values of one node, together with an ordering index. Only
 * code in this package can create one or change its index. compareTo looks only at that index, so
 * sorting a list of these nodes orders them by index whatever their size or position. Width,
 * height, x and ratio reject values outside their ranges, while the other setters accept any
 * value.
 */
package graph.layout.ordering;

public class GraphNode
    implements Comparable {
  private double width;
  private double height;
  private double x;
  private double y;
  private double weight;
  private double ratio;
  private int index;
  private boolean visible = true;
  /**
   * Set once by the constructor and not read anywhere in this class.
   */
  private ArrangementData owner;
  private double cost;
  private double offset;

  GraphNode(int field, ArrangementData data) {
    index = field;
    owner = data;
  }

  /**
   * Returns the index used for ordering.
   *
   * @return int
   */
  public int getIndex() {
    return index;
  }

  void setIndex(int index) {
    this.index = index;
  }

  /**
   * Any argument that is not a GraphNode makes the cast throw ClassCastException. Comparing the
   * ints directly avoids the overflow that index - field could cause; for example, index 3 against
   * 5 gives -1.
   */
  public int compareTo(Object o) {
    int field = ( (GraphNode) o).index;

    if(index < field) {
      return -1;
    }
    if(index == field) {
      return 0;
    }
    return 1;
  }

  public double getWidth() {
    return width;
  }

  public void setWidth(double width) {
    if(width < 0.0) {
      throw new IllegalArgumentException();
    }
    this.width = width;
  }

  public double getHeight() {
    return height;
  }

  public void setHeight(double height) {
    if(height < 0.0) {
      throw new IllegalArgumentException();
    }
    this.height = height;
  }

  public double getX() {
    return x;
  }

  public void setX(double x) {
    if(x < 0.0) {
      throw new IllegalArgumentException();
    }
    this.x = x;
  }

  public double getY() {
    return y;
  }

  public void setY(double y) {
    this.y = y;
  }

  public double getOffset() {
    return offset;
  }

  public void setOffset(double offset) {
    this.offset = offset;
  }

  public double getCost() {
    return cost;
  }

  public void setCost(double cost) {
    this.cost = cost;
  }

  public double getWeight() {
    return weight;
  }

  public void setWeight(double weight) {
    this.weight = weight;
  }

  public double getRatio() {
    return ratio;
  }

  public void setRatio(double ratio) {
    // The range is inclusive at both ends, so 0.0 and 1.0 pass, while 1.2 throws.
    if(ratio < 0.0 || ratio > 1.0) {
      throw new IllegalArgumentException();
    }
    this.ratio = ratio;
  }

  public boolean isVisible() {
    return visible;
  }

  public void setVisible(boolean visible) {
    this.visible = visible;
  }

}
