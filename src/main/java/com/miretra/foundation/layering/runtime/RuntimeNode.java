package com.miretra.foundation.layering.runtime;

/**
 * A model node made by the layering runtime (standing for a cell) rather than read from the code.
 */
public interface RuntimeNode {
}
