package com.miretra.foundation.diagram;

/**
 * Something that gives the graphs a graph view shows.
 */
public interface GraphSource {

	/** The model node the graph is about. */
	com.miretra.foundation.hiView.HiViewObject getRootNode();
}
