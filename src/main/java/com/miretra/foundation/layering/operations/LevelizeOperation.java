/*
 * Checks that an overlay, an element with a layer list and a graph are present. It then hands the
 * element's layer list to the static levelize of the ops package, together with a lookup that maps
 * each graph item to a cell, and fires a structure-changed event for the overlay. The lookup finds
 * a cell by trying the item's full name and each shorter prefix cut at the system separator.
 */
package com.miretra.foundation.layering.operations;

import com.miretra.foundation.graph.Graph;
import com.miretra.foundation.graph.NodeKey;
import com.miretra.foundation.layering.Cell;
import com.miretra.foundation.layering.LayerElement;
import com.miretra.foundation.layering.Operation;
import com.miretra.foundation.layering.PackageNode;
import com.miretra.foundation.layering.runtime.LayeringEvents;
import com.miretra.foundation.layering.runtime.RuntimePackageNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Puts the elements inside one element of a package into layers by the dependencies of the
 * graph (see {@link com.miretra.foundation.layering.ops.LevelizeOperation}). Graph nodes are
 * mapped to elements by their names through the element patterns.
 */
public class LevelizeOperation extends Operation {

	private final RuntimePackageNode overlay;
	private final LayerElement element;
	private final Graph graph;
	private final boolean deep;

	public LevelizeOperation(RuntimePackageNode overlay, LayerElement element, Graph graph, Boolean deep) {
		this.overlay = overlay;
		this.element = element;
		this.graph = graph;
		// A null flag counts as false.
		this.deep = deep != null && deep.booleanValue();
	}

	@Override
	public String getError() {
		if (overlay == null || element == null) return "Nothing to levelize";
		if (graph == null) return "No dependencies to levelize by";
		if (!element.hasLayerList()) return "Element has nothing to levelize";
		return null;
	}

	@Override
	public PackageNode getPackage() {
		return overlay;
	}

	@Override
	public String execute() {
		String error = getError();
		if (error != null) return error;
		// A fresh cache is made for each run, so answers from one run are never reused in the
		// next. An item that matches no cell gives null, which computeIfAbsent does not store, so
		// that item is looked up again each time it comes up.
		Map<Object, Cell> cells = new HashMap<Object, Cell>();
		com.miretra.foundation.layering.ops.LevelizeOperation.levelize(element.getLayerList(), graph,
				item -> cells.computeIfAbsent(item, this::cellOf), deep);
		LayeringEvents.fireStructureChanged(overlay, element.getLayerList(), null);
		return null;
	}

	/**
	 * The element of an item: the one with the most specific pattern taking the item's name or the
	 * name of an item holding it (a member's class, a class's package); so the members of a graph
	 * count for the elements of their classes.
	 */
	private Cell cellOf(Object item) {
		// Graph node keys give their fully qualified name; any other item is turned into a string.
		String name = item instanceof NodeKey ? ((NodeKey) item).getFqName() : String.valueOf(item);
		String sep = String.valueOf(overlay.getSystem().getSeparator());
		List<String> names = new ArrayList<String>();
		// Builds the names from longest to shortest: with a '.' separator, 'a.b.C.m' gives
		// 'a.b.C.m', 'a.b.C', 'a.b', 'a'. A cut happens only at a separator past the first
		// character, so a name that starts with the separator stays whole as the last entry.
		for (String n = name; n != null; n = n.lastIndexOf(sep) > 0 ? n.substring(0, n.lastIndexOf(sep)) : null)
			names.add(n);
		// The list goes to the overlay in longest-first order.
		return overlay.matchCell(names);
	}
}
