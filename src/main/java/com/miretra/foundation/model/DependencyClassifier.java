/*
 * Maps each graph edge to an int kind, and a kind back to its display name.
 */
package com.miretra.foundation.model;

import com.miretra.foundation.graph.GraphEdge;

/**
 * Sorts the dependencies of a language into kinds (calls, inherits, ...), with a name for each.
 */
public interface DependencyClassifier {

	int classify(GraphEdge edge);

	String getName(int kind);
}
