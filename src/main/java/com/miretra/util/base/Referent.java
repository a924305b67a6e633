package com.miretra.util.base;

/**
 * What a graph node refers to in the model.
 */
public interface Referent {
}
