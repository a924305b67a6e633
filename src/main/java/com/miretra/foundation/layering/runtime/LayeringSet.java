/*
 * Keeps one runtime layering for each diagram, alongside the list of diagrams, so that index i in
 * both refers to the same diagram. Adding, removing and rebuilding all rebuild the container's
 * list of layerings as a whole to keep that pairing. check rebuilds every layering, places each
 * graph node in the matching cell of every layering, then checks every edge. apply validates and
 * executes an event and tells the listeners only when it succeeded.
 */
package com.miretra.foundation.layering.runtime;

import java.util.ArrayList;
import java.util.List;

import com.miretra.foundation.graph.CollabGraph;
import com.miretra.foundation.graph.EdgeIterator;
import com.miretra.foundation.graph.NodeKey;
import com.miretra.foundation.layering.LayeringEvent;
import com.miretra.foundation.layering.LayeringListener;
import com.miretra.foundation.layering.LayeringModel;
import com.miretra.foundation.layering.LayeringSystem;

/**
 * The diagrams shown side by side: a runtime layering for each diagram, in the order of the
 * diagrams. Events are applied to the set and passed on to its listeners.
 */
public class LayeringSet extends CellContainer implements com.miretra.foundation.layering.Architecture {

	/** The diagram each layering was built from, at the same index. */
	private final List<LayeringModel> diagrams = new ArrayList<LayeringModel>();
	/**
	 * Listeners are held without duplicates, in the order they were added.
	 */
	private final List<LayeringListener> listeners = new ArrayList<LayeringListener>();

	/**
	 * Builds a layering for each diagram of the given system (none when it is null).
	 */
	public LayeringSet(LayeringSystem source, boolean showHidden) {
		super(source, showHidden);
		if (source != null)
			for (int i = 0; i < source.getModelCount(); i++)
				diagrams.add(source.getModel(i));
	}

	public int getCount() {
		return getLayeringCount();
	}

	/** The set itself: the container its diagrams' cells are made in. */
	public CellContainer getModel() {
		return this;
	}

	/**
	 * Sets the separator of the names in the patterns of the diagrams (e.g. '.' in
	 * "com.app.*"), on the system they come from.
	 */
	public void setSeparator(char separator) {
		if (getSource() != null)
			getSource().setSeparator(separator);
	}

	public RuntimeLayering getItem(int i) {
		return getLayering(i);
	}

	public RuntimeLayering getRuntime(int i) {
		return getLayering(i);
	}

	/**
	 * The diagram the i-th layering was built from.
	 */
	public LayeringModel getModel(int i) {
		return diagrams.get(i);
	}

	/**
	 * Adds a layering built from the given diagram at the end of the set.
	 */
	public RuntimeLayering addDiagram(LayeringModel diagram) {
		RuntimeLayering layering = buildLayering(diagram);
		layering.setName(diagram.getName());
		addLayering(layering);
		// The layering is added before the diagram, so both lists grow in step; the layering takes
		// the diagram's name.
		diagrams.add(diagram);
		return layering;
	}

	/**
	 * The index of the given diagram, or -1.
	 */
	public int indexOf(LayeringModel diagram) {
		return diagrams.indexOf(diagram);
	}

	/**
	 * Takes the given diagram and its layering out of the set; the others keep their order.
	 */
	public void removeDiagram(LayeringModel diagram) {
		int at = diagrams.indexOf(diagram);
		if (at < 0) return;
		List<RuntimeLayering> kept = new ArrayList<RuntimeLayering>();
		// The kept layerings are collected before clearLayerings empties the container, then added
		// back in order; removing B from A, B, C leaves A and C at indexes 0 and 1, matching the
		// diagram list.
		for (int i = 0; i < getLayeringCount(); i++)
			if (i != at) kept.add(getLayering(i));
		diagrams.remove(at);
		clearLayerings();
		for (RuntimeLayering l : kept)
			addLayering(l);
	}

	/**
	 * Builds the layering of the given diagram again, in its place in the set.
	 */
	public void rebuild(LayeringModel diagram) {
		int at = diagrams.indexOf(diagram);
		if (at < 0) return;
		List<RuntimeLayering> all = new ArrayList<RuntimeLayering>();
		for (int i = 0; i < getLayeringCount(); i++)
			all.add(getLayering(i));
		RuntimeLayering layering = buildLayering(diagram);
		layering.setName(diagram.getName());
		// The rebuilt layering replaces the old one at the same index, so it stays paired with its
		// diagram; a diagram not in the set is ignored.
		all.set(at, layering);
		clearLayerings();
		for (RuntimeLayering l : all)
			addLayering(l);
	}

	/**
	 * Builds the set again from the diagrams of its system, dropping the diagrams added since.
	 */
	public void reset() {
		clearLayerings();
		clearViolations();
		// The diagrams are cleared before addDiagram refills both lists, so no diagram added since
		// the last build survives.
		diagrams.clear();
		LayeringSystem source = getSource();
		if (source != null)
			for (int i = 0; i < source.getModelCount(); i++)
				addDiagram(source.getModel(i));
	}

	/**
	 * Checks every dependency of the graph against the diagrams, in place of what the check before
	 * found: each layering is built again from its diagram first, and each item of the graph is
	 * mapped to the cell of each layering that takes it (its size counts them).
	 */
	public synchronized void check(CollabGraph graph) {
		// Every layering is built again from its diagram before any node is placed, so each check
		// starts from freshly built layerings.
		for (int i = 0; i < diagrams.size(); i++)
			rebuild(diagrams.get(i));
		clearViolations();
		for (NodeKey node : graph.nodeIterator())
			for (int i = 0; i < getLayeringCount(); i++) {
				// lookupNode leaves the item out of a cell that its first scan finds
				LayoutCell cell = getLayering(i).lookupNode(node);
				// A node goes into at most one cell per layering, but it can sit in a cell of each
				// layering; a node that no layering takes is left out.
				if (cell != null) cell.addObject(node);
			}
		// Edges are checked only after every node has been placed, each as a RuntimeDependency
		// with no reference model.
		for (EdgeIterator edges = graph.edges(); edges.hasNext();)
			checkDependency(new RuntimeDependency(edges.next()), null);
	}

	public void addLayeringListener(LayeringListener l) {
		if (!listeners.contains(l)) listeners.add(l);
	}

	public void removeLayeringListener(LayeringListener l) {
		listeners.remove(l);
	}

	/**
	 * Validates and executes the event, then tells the listeners of it.
	 *
	 * @return the problem that stopped the event, or null when it was applied
	 */
	public String apply(LayeringEvent event) {
		String problem = event.validate();
		if (problem == null) problem = event.execute();
		// The applied flag is set before the listeners run, so listeners that test isApplied see
		// the outcome; a validation problem means execute is never called.
		event.setApplied(problem == null);
		if (problem == null)
			for (LayeringListener l : new ArrayList<LayeringListener>(listeners))
				l.onChange(event);
		return problem;
	}
}
