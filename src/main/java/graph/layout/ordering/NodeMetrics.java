package graph.layout.ordering;

/**
 * Holds metrics of a node that are addressed by an index.
 */
public class NodeMetrics implements Comparable {

    private Cell owner;

    private double weight;
    private double height;
    private double minX;
    private double minY;
    private double maxX;
    private double maxY;
    private double cost;
    private double slack;
    private int index;
    private boolean selected;

    /**
     * Creates a new, selected instance of NodeMetrics.
     */
    NodeMetrics(final int index, final Cell owner) {
        this.index = index;
        this.owner = owner;
        this.selected = true;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Index is reassigned only inside this package, and it alone decides the sort order.
     */
    void setIndex(final int index) {
        this.index = index;
    }

    /**
     * Compares NodeMetrics by their index.
     */
    public int compareTo(Object o) {
        final int i = ((NodeMetrics) o).index;
        return this.index < i ? -1 : this.index == i ? 0 : 1;
    }

    public double getWeight() {
        return weight;
    }

    /**
     * Sets the weight; negative values are rejected.
     */
    public void setWeight(final double weight) {
        // Only weight, height and minX must be non-negative, and maxY must lie in 0..1. minY,
        // maxX, cost and slack are not checked.
        if (weight < 0) {
            throw new IllegalArgumentException();
        }
        this.weight = weight;
    }

    public double getHeight() {
        return height;
    }

    public double getMinX() {
        return minX;
    }

    /**
     * Sets the height; negative values are rejected.
     * @param h the height.
     */
    public void setHeight(final double h) {
        if (h < 0) {
            throw new IllegalArgumentException();
        }
        height = h;
    }

    /**
     * Sets the minimum x value; negative values are rejected.
     *
     * @param minX   minimum x value.
     */
    public void setMinX(final double minX) {
        if (minX < 0) {
            throw new IllegalArgumentException();
        }
        this.minX = minX;
    }

    public double getMinY() {
        return minY;
    }

    public void setMinY(final double minY) {
        this.minY = minY;
    }

    public double getCost() {
        return cost;
    }

    public void setCost(final double cost) {
        this.cost = cost;
    }

    public double getSlack() {
        return slack;
    }

    public void setSlack(final double slack) {
        this.slack = slack;
    }

    public double getMaxX() {
        return maxX;
    }

    public void setMaxX(final double maxX) {
        this.maxX = maxX;
    }

    public double getMaxY() {
        return maxY;
    }

    /**
     * Sets the maximum y value, which must lie between 0 and 1.
     */
    public void setMaxY(final double maxY) {
        if (maxY < 0 || maxY > 1) {
            throw new IllegalArgumentException();
        }
        this.maxY = maxY;
    }

    /**
     * Returns whether this node is selected.
     */
    public boolean isSelected() {
        return selected;
    }

    public void setSelected(final boolean selected) {
        this.selected = selected;
    }
}
