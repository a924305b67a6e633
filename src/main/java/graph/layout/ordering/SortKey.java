/*
 * Pairs a key object with an optional comparator and several numeric attributes. compareTo orders
 * two keys by this key's comparator when one is set, and otherwise by the key's own compareTo. The
 * constructors and setKey keep that possible by refusing a key that is not Comparable while no
 * comparator is set. Extent, value and index have package-private setters, and index starts at -1.
 */
package graph.layout.ordering;

import java.util.Comparator;
import y.util.Comparators;

/**
 * Provides a sorting specification for a specified item.
 */
public class SortKey implements Comparable, Comparators.SafeComparator {

    private Object key;
    private Comparator comparator;
    private double weight;
    private double priority;
    private double minimum;
    private double value;
    /**
     * -1 until setIndex is called from within the package.
     */
    private int index = -1;
    private double extent;
    private double ratio;
    private boolean enabled = true;

    public SortKey(final Comparable key) {
        if (key == null) {
            throw new NullPointerException();
        }
        this.key = key;
        comparator = null;
    }

    /**
     * A null key, or a non-Comparable key without a comparator, raises NullPointerException here.
     */
    public SortKey(final Object key, final Comparator comparator) {
        if (key == null) {
            throw new NullPointerException();
        }
        if ((!(key instanceof Comparable)) && (comparator == null)) {
            throw new NullPointerException();
        }
        this.key = key;
        this.comparator = comparator;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }

    public void setKey(final Object key) {
        // With a comparator set, any object is accepted; without one, an Integer passes but a
        // plain Object throws.
        if ((getComparator() == null) && !(key instanceof Comparable)) {
            throw new IllegalArgumentException("Object must be "
                    + "Comparable if no comparator is set!");
        }
        this.key = key;
    }

    public Object getKey() {
        return key;
    }

    public void setRatio(final double ratio) {
        if ((ratio < 0) || (ratio > 1)) {
            throw new IllegalArgumentException();
        }
        this.ratio = ratio;
    }

    public double getRatio() {
        return ratio;
    }

    public void setComparator(final Comparator comparator) {
        // Null is refused, so once set the comparator cannot be removed and a non-Comparable key
        // stays sortable.
        if (comparator == null) {
            throw new NullPointerException();
        }
        this.comparator = comparator;
    }

    public Comparator getComparator() {
        return comparator;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(final double weight) {
        // Weight, priority and minimum all reject negative values; zero is allowed.
        if (weight < 0) {
            throw new IllegalArgumentException();
        }
        this.weight = weight;
    }

    public double getPriority() {
        return priority;
    }

    public double getMinimum() {
        return minimum;
    }

    public void setPriority(final double priority) {
        if (priority < 0) {
            throw new IllegalArgumentException();
        }
        this.priority = priority;
    }

    public void setMinimum(final double minimum) {
        if (minimum < 0) {
            throw new IllegalArgumentException();
        }
        this.minimum = minimum;
    }

    void setExtent(final double extent) {
        this.extent = extent;
    }

    public double getExtent() {
        return extent;
    }

    void setValue(final double value) {
        this.value = value;
    }

    public double getValue() {
        return value;
    }

    void setIndex(final int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public int compareTo(Object other) {
        final SortKey that = (SortKey) other;
        final Comparator c = getComparator();
        // Only this key's comparator is used, not the other's; if other is not a SortKey, the cast
        // throws ClassCastException. Without comparators, keys "a" and "b" give a negative result.
        return c == null ? ((Comparable) getKey()).compareTo(that.getKey())
                : c.compare(getKey(), that.getKey());
    }
}
