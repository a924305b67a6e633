/*
 * Records which model edges a diagram link stands for, in the order they are added; duplicates are
 * kept, and getContributors hands out the live list, so changes made through it change the link.
 */
package com.miretra.foundation.dependency;

import com.miretra.foundation.graph.Edge;
import java.util.ArrayList;
import java.util.List;

/**
 * A link of a diagram and the model edges it stands for.
 */
public class ViewLink {

	private final List<Edge> contributors = new ArrayList<Edge>();

	/** Adds a model edge to those the link stands for. */
	public void addContributor(Edge edge) {
		contributors.add(edge);
	}

	/** The model edges the link stands for. */
	public List<Edge> getContributors() {
		return contributors;
	}
}
