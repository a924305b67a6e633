/*
 * Static helpers for restructuring commands: gathering the nodes under a layout cell, and checking
 * a proposed name against a parent's existing children.
 */
package com.miretra.foundation.restructuring.util;

import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.layering.Cell;
import com.miretra.foundation.restructuring.actions.CellNodeCollector;
import com.miretra.foundation.restructuring.ops.NameChecks;

import java.util.Collection;
import java.util.Map;

/**
 * Helpers of the codemap restructuring commands.
 */
public final class RestructuringUtil {

	private RestructuringUtil() {
	}

	/** The nodes bound to the cell and the cells nested in it, into the map (node to node). */
	public static void collectNodes(Cell cell, Map map) {
		CellNodeCollector.collect(cell, map);
	}

	/**
	 * True when a child of parent, other than the given items, is already called name. kind is the
	 * kind of item being named; names clash whatever the kind.
	 */
	public static boolean nameExists(HiViewObject parent, String name, String kind, Collection items) {
		// Linear scan of the children, where a null items collection excludes nothing. Every child
		// is cast to HiViewObject, so a parent with any other kind of child throws
		// ClassCastException, and a null name throws on equals.
		for (Object child : parent.getChildren())
			if ((items == null || !items.contains(child)) && name.equals(((HiViewObject) child).getName()))
				return true;
		return false;
	}
}
