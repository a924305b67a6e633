package com.miretra.foundation.diagram;

/**
 * Something that gives the graphs a graph view shows.
 */
public interface GraphSource {
}
