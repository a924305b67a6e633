/*
 * Describes a metric: its name, description and label, a type, free attributes keyed by any
 * object, a read-only flag, and the computation of the DependencyMetrics of a view node. getLabel
 * falls back to the name, so an implementation overrides it only to show something else.
 */
package com.miretra.foundation.dependency;

import com.miretra.foundation.model.RangeType;

/**
 * A measured quantity (a metric's range of values) with its name, description, type and
 * attributes; it computes the metrics of view nodes.
 */
public interface Range {

	Object getSource();

	String getName();

	void setName(String name);

	String getDescription();

	void setDescription(String description);

	RangeType getType();

	Object getAttribute(Object key);

	void setAttribute(Object key, Object value);

	boolean isReadOnly();

	/** The label shown for the range: its name unless an implementation has a better one. */
	default String getLabel() {
		return getName();
	}

	/** The metrics of the node for this range. */
	DependencyMetrics getMetrics(ViewNode node, boolean first, boolean second);
}
