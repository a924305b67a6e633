package app.layout.routing;

import y.d.k;

/**
 * Data provider whose values can also be set per NodeConstraint.
 */
public interface PortValueSetter extends k {

    /**
     * Sets an object value
     */
    public void setObjectValue(NodeConstraint node, Object value);

    /**
     * Sets a boolean value
     */
    public void setBooleanValue(NodeConstraint node, boolean value);

    /**
     * Sets a double value
     */
    public void setDoubleValue(NodeConstraint node, double value);

    /**
     * Sets an int value
     */
    public void setIntValue(NodeConstraint node, int value);
}
