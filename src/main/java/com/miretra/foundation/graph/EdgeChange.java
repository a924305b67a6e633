/*
 * Three change states, each tied to a fixed number from 0 to 2 that getKind returns.
 */
package com.miretra.foundation.graph;

/**
 * How an edge changed against a baseline model.
 */
public enum EdgeChange {

	UNCHANGED(0), ADDED(1), REMOVED(2);

	private final int kind;

	EdgeChange(int kind) {
		this.kind = kind;
	}

	/** 0 unchanged, 1 added, 2 removed. */
	public int getKind() {
		return kind;
	}
}
