/*
 * Plain settings holder whose setters check only the ratio, which must lie in [0, 1], and the
 * type, which must be one of the four MODE constants. The four weights default to 0.5 and the type
 * to MODE_SECOND.
 */
package graph.layout.ordering;

/**
 * Holds configurable weights, a ratio, a type, an offset and a length.
 */
public class LayoutSettings {

    public static final byte MODE_NONE = 0;
    public static final byte MODE_FIRST = 1;
    public static final byte MODE_SECOND = 2;
    public static final byte MODE_THIRD = 3;
    
    /**
     * One weight per cell index 0 to 3; any other index makes setWeight and getWeight throw
     * ArrayIndexOutOfBoundsException.
     */
    private double[] weights = new double[] { 0.5d, 0.5d, 0.5d, 0.5d };
    private double ratio = 0.5d;
    private double offset = 0;
    private byte type = MODE_SECOND;
    private double length = 5d;
    
    public void setWeight(final int cell, final double weight) {
        weights[cell] = weight;
    }
    
    /**
     * Writes the same value into all four cells.
     */
    public void setAllWeights(final double weight) {
        boolean c = false;
        for (int i = 0; i < 4; i++) {
            setWeight(i, weight);
            if (c) {
                return;
            }
        }
    }
    
    public double getWeight(final int cell) {
        return weights[cell];
    }
    
    /**
     * Specifies the ratio.
     *
     * @param ratio between 0 and 1.
     */
    public void setRatio(final double ratio) {
        // Both bounds are inclusive, so 0 and 1 are accepted.
        if (ratio < 0 || ratio > 1) {
            throw new IllegalArgumentException();
        }
        this.ratio = ratio;
    }
    
    public double getRatio() {
        return ratio;
    }
    
    /**
     * Specifies the type.
     *
     * @see #MODE_NONE
     * @see #MODE_FIRST
     * @see #MODE_SECOND
     * @see #MODE_THIRD
     */
    public void setType(final byte pos) {
        // Accepts exactly the values 0 through 3 that MODE_NONE to MODE_THIRD define.
        if (pos < MODE_NONE || pos > MODE_THIRD) {
            throw new IllegalArgumentException();
        }
        this.type = pos; 
    }
    
    public byte getType() {
        return type;
    }
    
    public void setOffset(final double offset) {
        this.offset = offset;
    }
    
    public double getOffset() {
        return offset;
    }
    
    public void setLength(final double length) {
        this.length = length;
    }
    
    public double getLength() {
        return length;
    }
}
