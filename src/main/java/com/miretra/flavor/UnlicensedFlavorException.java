package com.miretra.flavor;

/**
 * Thrown when a flavor is not licensed.
 *
 */
public class UnlicensedFlavorException extends Exception {

    public final Flavor flavor;

    /**
     * The message is the flavor name, and the flavor itself stays reachable through the public
     * field.
     */
    public UnlicensedFlavorException(Flavor f) {
        super(f.getName());
        this.flavor = f;
    }
}
