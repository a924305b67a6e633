/*
 * Models a dependency edge between two node facts, reads its ends as NodeFact, and stores a flag
 * that marks it as part of a feedback set.
 */
package com.miretra.foundation.model;


/**
 * A dependency between two nodes of a graph view. A dependency in the feedback set is one whose
 * removal, with the others of the set, leaves the graph without cycles.
 */
public class Dependency extends EdgeFact {

	/**
	 * Starts false; it is set only through setInFeedbackSet and is never computed here.
	 */
	private boolean inFeedbackSet;

	public Dependency(NodeFact from, NodeFact to, GraphFact.Flags flags) {
		super(from, to, flags);
	}

	/**
	 * The end fact on the given side: 0 the user, 1 the used.
	 */
	public final NodeFact getEndFact(byte side) {
		// The cast assumes that the ends given to the constructor are NodeFact instances.
		return (NodeFact) getEnd(side);
	}

	public final boolean isInFeedbackSet() {
		return this.inFeedbackSet;
	}

	public final void setInFeedbackSet(boolean in) {
		this.inFeedbackSet = in;
	}
}
