/*
 * Lets a level fact give back the hierarchy node it was made for.
 */
package com.miretra.foundation.model;

/**
 * A node of a level of a graph view, standing for a node of the hierarchy.
 */
public interface NodeEntry {

	HierarchyNode getNode();
}
