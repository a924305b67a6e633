/*
 * Static factories for the restructuring tasks behind the codemap actions; each builds its task
 * from the view nodes given, and group and reparent also work out where the nodes go before the
 * task is made.
 */
package com.miretra.foundation.restructuring;

import com.miretra.foundation.dependency.ViewNode;

import java.util.List;

/**
 * Makes the restructuring tasks the codemap actions apply.
 */
public final class Restructurings {

	private Restructurings() {
	}

	public static AddRestructuring addFolder(ViewNode parent, String name) {
		return new AddRestructuring(parent, name, false);
	}

	public static AddRestructuring addEntity(ViewNode parent, String name) {
		return new AddRestructuring(parent, name, true);
	}

	/** options: the layout options in force; the grouping is by name whatever they hold. */
	public static StructureChange autoStructure(ViewNode node, Object options, boolean fullAnalysis) {
		return new StructureChange(StructureChange.AUTO, node, fullAnalysis);
	}

	public static StructureChange flatten(ViewNode node, boolean fullAnalysis) {
		return new StructureChange(StructureChange.FLATTEN, node, fullAnalysis);
	}

	/** Groups the nodes into a new folder (the group name, made unique) under their parent. */
	public static MoveRestructuring group(List nodes, String groupName) {
		// The parent is read from the first node only, so the list must not be empty (get(0)
		// throws), and the new folder goes under that node's parent.
		ViewNode parent = ((ViewNode) nodes.get(0)).getParent();
		return new MoveRestructuring(nodes, parent,
				RestructureNames.uniqueName(RestructureNames.namespaceOf(parent), groupName, null));
	}

	public static RenameRestructuring rename(ViewNode node, String newName) {
		return new RenameRestructuring(node, newName);
	}

	/** Moves the nodes up a level, under their parent's parent. */
	public static MoveRestructuring reparent(List nodes) {
		// Again only the first node decides the destination, two levels up from it; an empty list
		// throws at get(0).
		return new MoveRestructuring(nodes, ((ViewNode) nodes.get(0)).getParent().getParent(), null);
	}

	public static UnhideRestructuring unhide(ViewNode node) {
		return new UnhideRestructuring(node);
	}
}
