/*
 * Panels that can fold to their title bar implement this to be told when to do so.
 */
package com.miretra.widgets.graph;

/**
 * A panel of a graph view that folds down to its title bar instead of disappearing when it is
 * switched off.
 */
public interface Collapsible {

	void setCollapsed(boolean collapsed);
}
