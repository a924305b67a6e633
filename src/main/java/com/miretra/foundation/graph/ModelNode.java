package com.miretra.foundation.graph;

/**
 * A partitioner node a diagram viewer applies.
 */
public interface ModelNode {
}
