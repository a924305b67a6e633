package com.miretra.foundation.graph;

/**
 * The collaboration graph of a level of a hierarchy.
 */
public class HiGraph extends Graph {
}
