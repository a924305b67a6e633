/*
 * Adds reporting labels to an edge dependency: a type label, plus optional source and target names
 * that fall back to the edge's own. When told of a violation at a layering element, it records the
 * diagram's name as its comment.
 */
package com.miretra.foundation.layering.runtime;

import com.miretra.foundation.graph.Edge;
import com.miretra.foundation.layering.LayeringElement;

/**
 * A model dependency (a graph edge) run through a {@link LayeringProcessor}, with the names and
 * type label it is reported under.
 */
public class EdgeDependency extends LayerDependency {

	private String typeLabel = null;
	private String sourceName = null;
	private String targetName = null;

	public EdgeDependency(Edge edge) {
		super(edge);
	}

	/**
	 * Told that this dependency breaks the given diagram, at the given element (the pair of cells
	 * it runs between).
	 */
	public void violates(LayeringElement element, LayeringDiagram diagram) {
		// Without a diagram the current comment is set again unchanged, so only a named diagram
		// overwrites it.
		setComment(diagram != null ? diagram.getName() : getComment());
	}

	@Override
	public void violates(Object rt, Object rtmodel) {
		// Only origins that are layering elements are handled; any other origin is ignored, and a
		// model that is not a LayeringDiagram is passed on as null.
		if (rt instanceof LayeringElement)
			violates((LayeringElement) rt, rtmodel instanceof LayeringDiagram ? (LayeringDiagram) rtmodel : null);
	}

	public String getTypeLabel() {
		return typeLabel;
	}

	public void setTypeLabel(String typeLabel) {
		this.typeLabel = typeLabel;
	}

	public void setSourceName(String name) {
		this.sourceName = name;
	}

	public void setTargetName(String name) {
		this.targetName = name;
	}

	@Override
	public String getNavigatableSourceName() {
		return sourceName != null ? sourceName : super.getNavigatableSourceName();
	}

	@Override
	public String getNavigatableTargetName() {
		return targetName != null ? targetName : super.getNavigatableTargetName();
	}
}
