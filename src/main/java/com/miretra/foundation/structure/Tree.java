package com.miretra.foundation.structure;

/**
 * The containment tree that goes with a graph, when a provider has one.
 */
public interface Tree {
}
