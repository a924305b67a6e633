package com.miretra.flavor;

/**
 * Interface that indicates that there is a reference to a flavor.
 *
 */
public interface FlavorHolder {
    /**
     * Return the flavor used (by reference) for this object
     */
    public Flavor getFlavor();

}
