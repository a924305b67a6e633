/*
 * Lets callers reach a graph display's Swing component, its view state and its scope without
 * knowing the display class.
 */
package com.miretra.widgets.graph;

import com.miretra.foundation.hiView.Scope;

import java.awt.Component;

/**
 * A component that shows a graph (a diagram, say): the Swing component to place, the state of
 * what it shows (its selection, any layout problem) and the scope of the graph.
 */
public interface GraphComponent {

	Component getViewComponent();

	GraphViewState getView();

	/** The scope the graph shown is cut to, or null when it is not scoped. */
	Scope getScope();
}
