/*
 * Holds a group's graph together with its Type and its label, as ComponentAnalyzer builds them. No
 * field can be changed after construction.
 */
package com.miretra.foundation.analysis;

import com.miretra.foundation.graph.HiGraph;

/**
 * A group of nodes found by a {@link ComponentAnalyzer}: a connected component, a tangle, or
 * the orphans (nodes with no dependencies), with the graph of its nodes.
 */
public class ComponentGroup {

	/**
	 * What a group is; the code picks the icon it is shown with.
	 */
	public enum Type {
		/**
		 * Each constant carries a fixed int code and a short label. The group's own label, such as
		 * "Component 2" or "Orphans (5)", is passed to the constructor separately.
		 */
		COMPONENT(0, "Component"), ORPHAN_GROUP(1, "Orphans"), ORPHAN(2, "Orphan"), TANGLE(3, "Tangle");

		private final int code;
		private final String label;

		Type(int code, String label) {
			this.code = code;
			this.label = label;
		}

		public int getCode() {
			return this.code;
		}

		public String getLabel() {
			return this.label;
		}
	}

	private final HiGraph graph;
	private final Type type;
	private final String label;

	public ComponentGroup(HiGraph graph, Type type, String label) {
		this.graph = graph;
		this.type = type;
		this.label = label;
	}

	public final HiGraph getGraph() {
		return this.graph;
	}

	public final Type getType() {
		return this.type;
	}

	public final String getLabel() {
		return this.label;
	}
}
