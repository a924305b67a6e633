/*
 * Holds what the viewer shows for one structure root: a selection of nodes, an exposed set, and
 * focus kept as node ids. Handlers add exposed nodes to the public log during a request, and
 * applyExposure then swaps the log into the exposed set. All the getters return the live sets, not
 * copies.
 */
package com.brivimex.api.viewhandlers;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.miretra.foundation.hiView.HiViewObject;

/**
 * What the viewer shows of a structure: which nodes are selected, exposed and focused. Exposing
 * nodes logs them in {@link #exposureLog}; {@link #applyExposure()} makes the logged nodes the
 * exposed ones.
 */
public class ViewGraph {

	/** The nodes exposed since the exposure was last applied. */
	public final List<HiViewObject> exposureLog = new ArrayList<HiViewObject>();

	private final HiViewObject structure;
	/**
	 * LinkedHashSet keeps the order of first insertion and drops duplicates, so a render lists
	 * each node once in that order.
	 */
	private final Set<HiViewObject> selection = new LinkedHashSet<HiViewObject>();
	private final Set<HiViewObject> exposed = new LinkedHashSet<HiViewObject>();
	/**
	 * Unlike selection and exposed, focus holds node ids rather than nodes.
	 */
	private final Set<Long> focus = new LinkedHashSet<Long>();

	public ViewGraph(HiViewObject structure) {
		this.structure = structure;
	}

	/** The root of the structure shown. */
	public HiViewObject getStructure() {
		return structure;
	}

	/**
	 * Selects the node, adding it to the selection when add is set; a null node clears the
	 * selection.
	 */
	public void setSelection(HiViewObject node, boolean add) {
		// For example, setSelection(a, false) then setSelection(b, true) gives {a, b}, and
		// setSelection(null, false) empties the set.
		if (!add)
			selection.clear();
		if (node != null)
			selection.add(node);
	}

	public Set<HiViewObject> getSelection() {
		return selection;
	}

	/** Focuses the viewer on the node with the given id too. */
	public void addFocus(long id) {
		focus.add(id);
	}

	public Set<Long> getFocus() {
		return focus;
	}

	/**
	 * The nodes exposed since the last time become the exposed nodes of the view, replacing those
	 * of the request before; the log starts again.
	 */
	public void applyExposure() {
		// Clearing first makes each apply replace the exposed set: a log of [a, b, a] gives
		// exposed {a, b}, and an empty log empties it.
		exposed.clear();
		exposed.addAll(exposureLog);
		// Emptying the log makes the next request start logging from nothing.
		exposureLog.clear();
	}

	public Set<HiViewObject> getExposed() {
		return exposed;
	}
}
