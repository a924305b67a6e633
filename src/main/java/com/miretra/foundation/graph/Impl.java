package com.miretra.foundation.graph;

/**
 * An implementation chosen for a browser event by a diagram viewer.
 */
public interface Impl {
}
