package com.miretra.foundation.structure;

/**
 * A node placed by the layout of a composition diagram.
 */
public interface LayoutNode {
}
