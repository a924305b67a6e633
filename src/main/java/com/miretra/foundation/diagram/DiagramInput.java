/*
 * Gives a diagram the graph it shows, typed as a plain Object.
 */
package com.miretra.foundation.diagram;

/**
 * The input of a diagram: the graph it shows.
 */
public interface DiagramInput {

	Object getGraph();
}
