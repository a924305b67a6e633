package com.miretra.flavor;

/**
 * Thrown when there are any flavour errors.
 *
 */
public class FlavorException extends Exception {

    public FlavorException(String msg) {
        super(msg);
    }
}
