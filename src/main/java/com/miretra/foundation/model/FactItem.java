/*
 * Wraps a graph fact that is not itself a view item, so that it can be listed and selected. Both
 * flag getters forward to the fact's view flags, so the wrapper and the fact always show the same
 * hidden and selected state.
 */
package com.miretra.foundation.model;

/**
 * The view item standing for a graph fact that is not one itself: a dependency listed in a table.
 * (A dependency is an edge, whose own {@code getFlags()} keeps its kind bits, so its view flags are
 * reached through this item.) A {@link Selection} stores the fact itself.
 */
public final class FactItem implements ViewItem {

	private final GraphFact fact;

	public FactItem(GraphFact fact) {
		this.fact = fact;
	}

	/**
	 * The row as a view item: a graph fact that is no view item is given as its item; anything else
	 * is given back as it is.
	 */
	public static Object itemOf(Object row) {
		// Facts that already are view items, such as node facts, pass through unwrapped, so a view
		// item is never wrapped again.
		return row instanceof GraphFact && !(row instanceof ViewItem) ? new FactItem((GraphFact) row) : row;
	}

	public GraphFact getFact() {
		return this.fact;
	}

	@Override
	public Flags getFlags() {
		return this.fact.getFactFlags();
	}

	@Override
	public Flags getFactFlags() {
		return this.fact.getFactFlags();
	}

	@Override
	public String toString() {
		return String.valueOf(this.fact);
	}
}
