/*
 * Maps type numbers to the names held in an array, and derives an edge's type from its primary
 * type or its type mask. It can also hand out a classifier that uses the same rules.
 */
package com.miretra.foundation.hiView;

import com.miretra.foundation.graph.Edge;
import com.miretra.foundation.graph.GraphEdge;

/**
 * Names the dependency types of a language.
 */
public class EdgeTypes {

	private final String[] names;

	public EdgeTypes(String... names) {
		// Copied, so later changes to the caller's array do not alter the names.
		this.names = names.clone();
	}

	/** The type of the edge: its primary type, or the lowest type in its type mask; -1 when none. */
	public int getType(Edge edge) {
		if (edge.getType() >= 0) {
			return edge.getType();
		}
		int mask = edge.getTypeMask();
		// The lowest set bit wins: a mask of 12 (bits 2 and 3) gives type 2.
		return mask == 0 ? -1 : Integer.numberOfTrailingZeros(mask);
	}

	/** The name of the type, or "uses" for an unnamed one. */
	public String getName(int type) {
		// Negative, too large and unnamed types all read as uses.
		return type >= 0 && type < names.length && names[type] != null ? names[type] : "uses";
	}

	public String getLabel(int type) {
		return getName(type);
	}

	/** Whether the edge changed (is new or removed) against the baseline. */
	public static boolean version(GraphEdge edge) {
		return edge.getChange().getKind() != 0;
	}

	/** Classifies dependencies by their type, named by these types. */
	public com.miretra.foundation.model.DependencyClassifier getDependencyClassifier() {
		return new com.miretra.foundation.model.DependencyClassifier() {
			@Override
			public int classify(GraphEdge edge) {
				// Graph edges that are not Edge objects get -1, which getName shows as uses.
				return edge instanceof Edge ? getType((Edge) edge) : -1;
			}

			@Override
			public String getName(int kind) {
				// Qualified with EdgeTypes.this, because a plain call would reach this anonymous
				// getName and recurse.
				return EdgeTypes.this.getName(kind);
			}
		};
	}

	public String getName(Edge edge) {
		return getName(getType(edge));
	}
}
