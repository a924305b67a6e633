/*
 * Gathers the edges between two sides into three parallel lists, where index i holds an edge, the
 * side-0 and side-1 nodes it joins, and the direction it was found in. Subclasses add edges and
 * then call complete. The count, the distinct ends and the direction profile are all derived from
 * these lists.
 */
package com.miretra.foundation.hiView;

import com.miretra.foundation.graph.Edge;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A pair of model-node sides with the graph edges between the entities below them. Subclasses
 * say what the sides are and gather the edges; {@link #complete()} ends the gathering.
 */
public abstract class PairBase {

	/** Profile bits: edges run from side 0 to side 1, and from side 1 to side 0. */
	public static final int FORWARD = 1;
	public static final int BACKWARD = 2;

	/** Whether a change after completion is an error (else it is ignored). */
	private final boolean strict;
	/**
	 * edges, elements and modes must stay the same length and aligned, so every add or removal
	 * touches all three.
	 */
	private final List<Edge> edges = new ArrayList<Edge>();
	private final List<HiViewObject[]> elements = new ArrayList<HiViewObject[]>();
	private final List<Byte> modes = new ArrayList<Byte>();
	private boolean complete;

	protected PairBase(boolean strict) {
		this.strict = strict;
	}

	/** The nodes on one side (0 or 1). */
	public abstract HiViewObject[] nodesFor(byte end);

	/** A label for one side. */
	public abstract String label(byte end);

	/** Records an edge between a node on side 0 and one on side 1, found in the given direction. */
	protected void addEdge(Edge edge, HiViewObject from, HiViewObject to, byte mode) {
		// Once complete, a strict pair throws and a lenient one drops the edge silently; either
		// way the lists stay as they were.
		if (complete) {
			if (strict) {
				throw new IllegalStateException("Pair already complete");
			}
			return;
		}
		edges.add(edge);
		elements.add(new HiViewObject[] { from, to });
		modes.add(mode);
	}

	protected void complete() {
		complete = true;
	}

	/** The edges between the sides. */
	public List<Edge> getEdges() {
		return Collections.unmodifiableList(edges);
	}

	/** For each edge, the node on side 0 and the node on side 1 it joins. */
	public List<HiViewObject[]> getElements() {
		return Collections.unmodifiableList(elements);
	}

	/** The sum of the weights of the edges (each at least 1). */
	public int getCount() {
		int count = 0;
		for (Edge e : edges) {
			// Weights of 0 or less count as 1: edges of weights 0, 1 and 5 give 1 + 1 + 5 = 7.
			count += Math.max(1, e.getWeight());
		}
		return count;
	}

	public String getLabel(byte end) {
		return label(end);
	}

	public HiViewObject[] getObjects(byte end) {
		return nodesFor(end);
	}

	public HiViewObject[] getEndpoints(byte end) {
		return nodesFor(end);
	}

	/** The distinct nodes met on one side by the edges. */
	public List<HiViewObject> getEdgeEnds(byte end) {
		Set<HiViewObject> result = new LinkedHashSet<HiViewObject>();
		for (HiViewObject[] pair : elements) {
			result.add(pair[end]);
		}
		return new ArrayList<HiViewObject>(result);
	}

	/** Whether side 0 is "anything". */
	public boolean isUnspecified() {
		return nodesFor((byte) 0).length == 0;
	}

	/** Which directions the edges run in: {@link #FORWARD} and/or {@link #BACKWARD} bits. */
	public int getProfile() {
		int profile = 0;
		for (Byte m : modes) {
			// Mode 0 sets FORWARD and any other mode sets BACKWARD: modes 0 and 1 together give 3,
			// and no edges give 0.
			profile |= m == 0 ? FORWARD : BACKWARD;
		}
		return profile;
	}

	/** Drops edges that have been detached from the graph since they were gathered. */
	public void refresh() {
		// Walks from the end so that removing index i does not shift entries still to be checked;
		// modes.remove(i) takes an int and so removes by index, not by a Byte value.
		for (int i = edges.size() - 1; i >= 0; i--) {
			if (!edges.get(i).isAttached()) {
				edges.remove(i);
				elements.remove(i);
				modes.remove(i);
			}
		}
	}

	@Override
	public String toString() {
		return label((byte) 0) + " -> " + label((byte) 1) + " (" + getCount() + ")";
	}
}
