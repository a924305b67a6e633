/*
 * Keeps selected view items in the order they were selected, storing listed dependencies as their
 * facts and matching facts by shared flags. A fact selected at one level is therefore found from
 * the row for the same item at another level.
 */
package com.miretra.foundation.model;

import java.util.Collection;
import java.util.LinkedHashSet;

/**
 * The selected items of a graph view, in the order they were selected.
 */
public class Selection extends LinkedHashSet<Object> {

	private static final long serialVersionUID = 1L;

	public Selection() {
	}

	public Selection(Collection<?> items) {
		super(items);
	}

	/** A view item standing for a fact (a listed dependency) is stored as the fact itself. */
	@Override
	public boolean add(Object item) {
		// Unwrapping means a fact selected once through its row and once directly is held only
		// once.
		return super.add(item instanceof FactItem ? ((FactItem) item).getFact() : item);
	}

	/**
	 * The selected items as the model knows them: a node's fact gives the item it stands for, any
	 * other item (a dependency) is given as it is.
	 */
	public java.util.List<Object> getSelectedItems() {
		java.util.List<Object> items = new java.util.ArrayList<Object>();
		for (Object o : this) {
			items.add(o instanceof NodeFact ? ((NodeFact) o).data : o);
		}
		return items;
	}

	/**
	 * A fact is held when it or a fact sharing its flags is: a row listed for a level of the view
	 * shares its flags with the graph's own fact for the same item.
	 */
	@Override
	public boolean contains(Object item) {
		if (!(item instanceof GraphFact)) {
			return super.contains(item);
		}
		for (Object o : this) {
			// Flags are compared by identity, not by value. Facts that were given separate Flags
			// objects never match, even when both are unselected.
			if (o instanceof GraphFact && ((GraphFact) o).getFactFlags() == ((GraphFact) item).getFactFlags()) {
				return true;
			}
		}
		return false;
	}
}
