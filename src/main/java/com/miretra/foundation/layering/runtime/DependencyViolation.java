/*
 * Wraps a graph edge as a dependency that breaks a layering, taking its weight, ends and names
 * from the edge and counting how often it is reported. Subclasses supply the XML form through
 * toElement. Navigation uses the edge's source and target, while describe and getItem use its
 * fromNode and toNode.
 */
package com.miretra.foundation.layering.runtime;

import com.miretra.foundation.HiViewResolver;
import com.miretra.foundation.graph.Edge;
import com.miretra.foundation.hiView.HiViewObject;

/**
 * A model dependency (a graph edge) that breaks a layering, with the number of times it was found
 * to break one.
 */
public abstract class DependencyViolation implements LSRDependency {

	protected final Edge edge;
	/** The number of times the dependency was found to break a layering. */
	public int count = 0;

	protected DependencyViolation(Edge edge) {
		this.edge = edge;
	}

	public abstract org.jdom2.Element toElement();

	/**
	 * Records that the dependency breaks the layering between the given origin and target.
	 */
	public void violates(Object origin, Object target) {
		// Each call adds one whatever the origin and target are, so a dependency reported against
		// two layerings ends with a count of 2.
		count++;
	}

	public int getWeight() {
		return edge.getWeight();
	}

	/** The edge the violation stands for. */
	public Edge getEdge() {
		return edge;
	}

	public Object getSource() {
		return edge.source;
	}

	public String getNavigatableSourceName() {
		return edge.source.toString();
	}

	public Object getTarget() {
		return edge.target;
	}

	public String getNavigatableTargetName() {
		return edge.target.toString();
	}

	/** Whether the edge is new against the baseline the model was merged with. */
	public boolean isNew() {
		return com.miretra.foundation.dependency.EdgeMerger.isNewEdge(edge);
	}

	/**
	 * The model item the dependency runs from, or null.
	 */
	public HiViewObject getItem() {
		return HiViewResolver.resolve(edge.fromNode);
	}

	/**
	 * Says which item uses which.
	 */
	public String describe() {
		return edge.fromNode + " -> " + edge.toNode;
	}

	public String getLabel() {
		return describe();
	}
}
