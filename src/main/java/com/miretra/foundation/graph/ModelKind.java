package com.miretra.foundation.graph;

/**
 * Marks the kind of model a layering map is built from.
 */
public interface ModelKind {
}
