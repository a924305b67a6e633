package com.miretra.foundation.graph.factory;

/**
 * Makes graphs in the legacy form.
 */
public class GraphFactory {
}
