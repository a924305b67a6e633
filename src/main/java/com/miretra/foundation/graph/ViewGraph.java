package com.miretra.foundation.graph;

/**
 * The graph of a view of a model, as the IDE plug-in builder hands it over.
 */
public class ViewGraph extends Graph {
}
