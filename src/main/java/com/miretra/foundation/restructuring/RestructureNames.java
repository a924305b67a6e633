/*
 * Reads the parent's current children on every call, so results follow the live model; namespaceOf
 * copies them into a TreeModel for NameResolver.
 */
package com.miretra.foundation.restructuring;

import com.miretra.foundation.dependency.ViewNode;

import java.util.Iterator;

/**
 * Name checks for items being added, renamed or moved: the names a parent already holds (its
 * children, hidden ones included) and a free name among them.
 */
public final class RestructureNames {

	private RestructureNames() {
	}

	/** The names in use under parent. */
	public static TreeModel namespaceOf(ViewNode parent) {
		TreeModel scope = new TreeModel();
		for (Iterator it = parent.getChildren().iterator(); it.hasNext();)
			scope.add((ViewNode) it.next());
		return scope;
	}

	/** name itself when free in the namespace, else the first free numbered form of it. */
	public static String uniqueName(TreeModel namespace, String name, Object type) {
		// The type is passed on, but NameResolver does not use it.
		return NameResolver.resolve(namespace, name, type);
	}

	/**
	 * True when a child of parent other than except is called name. type is the kind of the item
	 * being named; names clash whatever the kind.
	 */
	public static boolean exists(ViewNode parent, String name, Object type, ViewNode except) {
		for (Iterator it = parent.getChildren().iterator(); it.hasNext();) {
			ViewNode n = (ViewNode) it.next();
			// except lets a rename skip the node being renamed, so keeping its own name is no
			// clash; the comparison is case-sensitive.
			if (n != except && name.equals(n.getName(false)))
				return true;
		}
		return false;
	}
}
