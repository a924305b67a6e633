/*
 * A pair of export settings that do not change, set directly or taken from a RelationKindModel.
 */
package com.miretra.foundation.hiView;

/**
 * What a JSON export of links writes: whether edges go in, and how many.
 */
public class ExportOptions {

	private final boolean includeEdges;
	private final int edgeLimit;

	public ExportOptions(boolean includeEdges, int edgeLimit) {
		this.includeEdges = includeEdges;
		this.edgeLimit = edgeLimit;
	}

	/** The options the relation kinds give (see {@link RelationKindModel}). */
	public ExportOptions(RelationKindModel kinds) {
		// Reads both settings from the kinds once; later changes to the kinds are not seen here.
		this(kinds.includeEdgesInJson(), kinds.getEdgeLimit());
	}

	public boolean includeEdges() {
		return includeEdges;
	}

	/** The most edges written, -1 for no limit. */
	public int getEdgeLimit() {
		return edgeLimit;
	}
}
