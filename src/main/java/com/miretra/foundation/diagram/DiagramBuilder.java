package com.miretra.foundation.diagram;

/**
 * Builds the diagram of a source.
 */
public interface DiagramBuilder {
}
