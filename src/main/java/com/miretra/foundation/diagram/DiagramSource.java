package com.miretra.foundation.diagram;

/**
 * A source a diagram is built from (a call graph, a composition).
 */
public interface DiagramSource {
}
