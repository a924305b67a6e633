/*
 * Holds a directed edge's weight, dependency types, flags, change state, layout rank and span,
 * hidden flag and free data. An edge is created unattached. attach adds it to the source's out
 * list and the target's in list, which is the only way the graph and its nodes see it, and detach
 * undoes that. The static helpers translate between directions (0 out, 1 in) and end indexes (0
 * source, 1 target). getItems maps the edge back to the model-level pairs it aggregates.
 */
package com.miretra.foundation.graph;

/**
 * A directed, weighted edge between two nodes of a {@link CollabGraph}. End 0 is the source,
 * end 1 the target; direction 0 runs along the edge (outgoing), direction 1 against it (incoming).
 */
public class Edge extends GraphEdge {

	/** An end of an edge: its node, and the model node it stands for (null when it is none). */
	public static final class Endpoint {

		public final NodeKey node;
		public final com.miretra.foundation.hiView.HiViewObject item;

		Endpoint(NodeKey node) {
			this.node = node;
			this.item = node.element;
		}
	}

	/** Direction along the edge, from source to target. */
	public static final byte OUT = 0;

	/** Direction against the edge, from target to source. */
	public static final byte IN = 1;

	/** Count of edges made, shown in the memory statistics. */
	public static int instanceCounter;

	private int weight;
	/**
	 * -1 means no primary type yet; typeMask holds the full set of types.
	 */
	private int type = -1;
	private int typeMask;
	private int flags;
	private int strength;
	private int lineNumber = -1;
	private int rank;
	private int span;
	private boolean hidden;
	private boolean attached;
	private EdgeChange change = EdgeChange.UNCHANGED;
	private Object data;

	public Edge(NodeKey from, NodeKey to) {
		super(from, to);
		// Counts constructions; nothing here decrements it.
		instanceCounter++;
	}

	/**
	 * Returns the end index that lies in the given direction seen from the other end: along the
	 * edge (0) that is the target, against it (1) the source.
	 */
	public static int endIndex(byte dir) {
		// Example: endIndex(OUT) is 1, the target, so following an edge outward reaches its
		// target; endIndex(IN) is 0, the source.
		return dir == OUT ? 1 : 0;
	}

	/** The other side or direction: 0 gives 1, 1 gives 0. */
	public static byte opposite(byte side) {
		return (byte) (1 - side);
	}

	/** The end reached when following an edge in the given direction. */
	public static byte forDirection(byte dir) {
		return (byte) endIndex(dir);
	}

	/** Links this edge into both end nodes (and so into the graph). Attaching twice has no effect. */
	public void attach() {
		// The flag keeps the edge from being listed twice in its end nodes' lists.
		if (!attached) {
			from.outEdges.add(this);
			to.inEdges.add(this);
			attached = true;
		}
	}

	/** Unlinks this edge from both end nodes; it can be attached again later. */
	public void detach() {
		if (attached) {
			// List.remove takes out the first element equal to this edge.
			from.outEdges.remove(this);
			to.inEdges.remove(this);
			attached = false;
		}
	}

	/** Removes the edge from its graph for good. */
	public void remove() {
		detach();
	}

	public boolean isAttached() {
		return attached;
	}

	public CollabGraph getGraph() {
		return from.graph;
	}

	/** End 0 is the source, end 1 the target. */
	public NodeKey getEnd(byte end) {
		return end == 0 ? from : to;
	}

	/** End 0 (the source) or end 1 (the target), with its payload. */
	public Endpoint getEndpoint(byte end) {
		return new Endpoint(getEnd(end));
	}

	public Endpoint endpoint(byte end) {
		return getEndpoint(end);
	}

	public NodeKey getNode(byte end) {
		return getEnd(end);
	}

	public NodeKey getEndKey(byte end) {
		return getEnd(end);
	}

	public NodeKey getVertex(byte end) {
		return getEnd(end);
	}

	/** The node this edge leads to when followed in the given direction. */
	public NodeKey getTarget(byte dir) {
		return getEnd((byte) endIndex(dir));
	}

	public int getWeight() {
		return weight;
	}

	public int weight() {
		return weight;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	/** The primary dependency type; -1 while unset. */
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
		// Types 0 to 31 fit the int mask; for example, type 5 sets bit value 32. Other types are
		// still stored as the primary type but not in the mask, so isType is false for them.
		if (type >= 0 && type < 32) {
			typeMask |= 1 << type;
		}
	}

	/** Adds a type to the set of dependency types this edge carries. */
	public void addType(int type) {
		// Only the first type added becomes primary; later ones go into the mask only.
		if (this.type == -1) {
			this.type = type;
		}
		if (type >= 0 && type < 32) {
			typeMask |= 1 << type;
		}
	}

	public boolean isType(int type) {
		return type >= 0 && type < 32 && (typeMask & (1 << type)) != 0;
	}

	/** Bit set of the dependency types of this edge, bit n standing for type n. */
	public int getTypeMask() {
		return typeMask;
	}

	public void setTypeMask(int mask) {
		this.typeMask = mask;
	}

	public int getFlags() {
		return flags;
	}

	public boolean hasFlag(int flag) {
		return (flags & flag) != 0;
	}

	public void setFlag(int flag, boolean on) {
		// flag may hold several bits; all of them are set or cleared together.
		flags = on ? flags | flag : flags & ~flag;
	}

	@Override
	public EdgeChange getChange() {
		return change;
	}

	public void setChange(EdgeChange change) {
		this.change = change;
	}

	public int getStrength() {
		return strength;
	}

	public void setStrength(int strength) {
		this.strength = strength;
	}

	/** The source line of the first occurrence of this dependency, -1 when not known. */
	public int getLineNumber() {
		return lineNumber;
	}

	public void setLineNumber(int lineNumber) {
		this.lineNumber = lineNumber;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void hide() {
		hidden = true;
	}

	public void show() {
		hidden = false;
	}

	public int rank() {
		return rank;
	}

	public void assignRank(int rank) {
		this.rank = rank;
	}

	public int span() {
		return span;
	}

	public void assignSpan(int span) {
		this.span = span;
	}

	/**
	 * The code-level dependencies the edge stands for: each pair of an entity at or below the
	 * source's model node and the node at or below the target's that it uses. Empty when an end
	 * stands for no model node.
	 */
	public java.util.List<com.miretra.foundation.hiView.NodePair> getItems() {
		java.util.List<com.miretra.foundation.hiView.NodePair> items = new java.util.ArrayList<com.miretra.foundation.hiView.NodePair>();
		com.miretra.foundation.hiView.HiViewObject source = from.element;
		com.miretra.foundation.hiView.HiViewObject target = to.element;
		// The context is needed below to map node keys back to model nodes, so without it nothing
		// can be found.
		if (source == null || target == null || source.getContext() == null)
			return items;
		// For each entity under the source, the outgoing edges of that entity's own node key are
		// followed to the node it uses.
		for (com.miretra.foundation.hiView.EntityNode entity : source.getEntities()) {
			NodeKey key = entity.getNodeKey();
			if (key == null)
				continue;
			for (Edge edge : key.edgeList(OUT)) {
				// IN is 1, so used as an end index it picks the target of the entity's edge, which
				// the context maps to a model node. Only nodes at or below this edge's target are
				// kept.
				com.miretra.foundation.hiView.HiViewObject used = source.getContext().find(edge.getEndKey(IN));
				if (used != null && used.isWithin(target))
					items.add(new com.miretra.foundation.hiView.NodePair(new com.miretra.foundation.hiView.HiViewObject[] { entity, used }));
			}
		}
		return items;
	}

	@Override
	public String toString() {
		// Example: "A -> B (3)" for weight 3, with each end printed by its own toString.
		return from + " -> " + to + " (" + weight + ")";
	}
}
