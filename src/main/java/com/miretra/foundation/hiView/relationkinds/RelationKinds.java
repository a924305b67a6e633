/*
 * Default relation-kind model with no known types, so every mask maps to type 0 and only positive
 * types are named "uses". Every edge weighs 4, and no node key is hidden, open or fixed. A node is
 * virtual when it is a root, a VirtualNode or a meta module.
 */
package com.miretra.foundation.hiView.relationkinds;

import com.miretra.foundation.graph.Edge;
import com.miretra.foundation.graph.NodeKey;
import com.miretra.foundation.hiView.Node;
import com.miretra.foundation.hiView.NodeIterator;
import com.miretra.foundation.hiView.RelationKindModel;
import com.miretra.foundation.hiView.VirtualNode;
import com.miretra.logging.HeadwayLogger;

public class RelationKinds implements RelationKindModel {

	private static final int[] NO_TYPES = new int[0];

	@Override
	public boolean isCounted(Edge edge, int i) {
		return false;
	}

	public int[] getTypes() {
		return NO_TYPES;
	}

	@Override
	public String typeName(int i) {
		return i > 0 ? "uses" : null;
	}

	@Override
	public int typeOf(Edge edge) {
		return maskToType(edge.getTypeMask());
	}

	@Override
	public String typeNameOf(Edge edge) {
		return typeName(maskToType(edge.getTypeMask()));
	}

	@Override
	public int getWeight(Edge edge) {
		return 4;
	}

	/**
	 * Returns the first known type whose bits are all set in the mask, or 0.
	 */
	public int maskToType(int mask) {
		// Scans getTypes() in array order, so the ordering decides ties: with types {2, 6} and
		// mask 7, 2 is returned because 7 & 2 == 2, even though 6 also fits. A mask of 0 or below
		// returns 0 without scanning.
		if (mask > 0) {
			int[] rest = getTypes();
			for (int i = 0; i < rest.length; i++) {
				int base = rest[i];
				if ((mask & base) == base) {
					return base;
				}
			}
		}
		return 0;
	}

	@Override
	public boolean isHidden(NodeKey key) {
		return false;
	}

	@Override
	public boolean isOpen(NodeKey key) {
		return false;
	}

	@Override
	public boolean isFixed(NodeKey key) {
		return false;

	}

	@Override
	public boolean includeEdgesInJson() {
		// An unset property, or "true" in any case, enables edges; any other value logs a warning
		// on every call and disables them.
		if ("true".equals(System.getProperty("s101.server.includeEdgesInJson", "true").toLowerCase())) {
			return true;
		} else {
			HeadwayLogger.warning("NOTE: s101.server.includeEdgesInJson is FALSE");
			return false;
		}
	}

	@Override
	public int getEdgeLimit() {
		int lim = Integer.parseInt(System.getProperty("s101.server.limitEdgesInJson", "-1"));
		if (lim > -1) {
			HeadwayLogger.warning("NOTE: -Ds101.server.limitEdgesInJson has been set to " + lim);
		}
		return lim;
	}

	@Override
	public boolean isVirtual(Node node) {
		return node.isRoot() || node instanceof VirtualNode || node.isMetaModule();
	}

	@Override
	public boolean hasVirtualDescendant(Node node) {
		// Only direct children are tested, and only when the node itself is a virtual container.
		if (node.isContainer() && isVirtual(node)) {
			NodeIterator ci = node.childIterator();
			while (ci.hasNext()) {
				if (isVirtual(ci.next())) {
					return true;
				}
			}
		}
		return false;
	}

}
