/*
 * Collects the choices for generating a diagram from a model, then checks them: isValid rejects
 * overlapping origins, and isEmpty tells whether anything would be drawn. setOrigins copies the
 * origins in, so later changes to the caller's list are not seen.
 */
package com.miretra.foundation.layering;

import com.miretra.foundation.hiView.HiViewObject;
import com.miretra.foundation.xb.XbSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * What a diagram generated from the code starts from: the model, the origin items (each becomes a
 * cell when the root is included), and how many levels of their content become nested cells.
 */
public class DiagramInitSettings {

	/** The model the diagram is generated from. */
	private final XbSettings model;
	/** Whether committing the settings makes the diagram; off when only the choice is checked. */
	private boolean createDiagram = true;
	/**
	 * Kept in the order given. Duplicates are accepted here, but they make isValid false.
	 */
	private final List<HiViewObject> origins = new ArrayList<HiViewObject>();
	/**
	 * Starts at one level of content below each origin.
	 */
	private int depth = 1;
	private boolean includeRoot = true;

	public DiagramInitSettings(XbSettings model) {
		this.model = model;
	}

	public void setCreateDiagram(boolean createDiagram) {
		this.createDiagram = createDiagram;
	}

	public void setOrigins(List origins) {
		this.origins.clear();
		// Each element is cast, so a non-HiViewObject throws ClassCastException after the list has
		// already been cleared and partly filled.
		for (Object o : origins)
			this.origins.add((HiViewObject) o);
	}

	/** Levels of content below the origins; Integer.MAX_VALUE for all. */
	public void setDepth(int depth) {
		this.depth = depth;
	}

	public void setIncludeRoot(boolean includeRoot) {
		this.includeRoot = includeRoot;
	}

	/**
	 * Whether the origins lie in separate hierarchies: none is another's ancestor (or the same
	 * item twice), so every item of the diagram resolves to one cell.
	 */
	public boolean isValid() {
		if (origins.isEmpty())
			return false;
		// Checks every ordered pair, so ancestry is caught in both directions. With origins p and
		// p.q, p is an ancestor of p.q and the result is false.
		for (int i = 0; i < origins.size(); i++)
			for (int j = 0; j < origins.size(); j++)
				if (i != j && isAncestorOrSelf(origins.get(i), origins.get(j)))
					return false;
		return true;
	}

	/**
	 * Whether the diagram would hold no cells: no origin as a cell of its own and, down to the
	 * depth, no content below them.
	 */
	public boolean isEmpty() {
		if (origins.isEmpty())
			return true;
		if (includeRoot)
			return false;
		// With no root cells and no levels of content, nothing is drawn.
		if (depth <= 0)
			return true;
		// Only direct children are counted, for any depth above zero.
		for (HiViewObject o : origins)
			if (o.getChildCount() > 0)
				return false;
		return true;
	}

	private static boolean isAncestorOrSelf(HiViewObject a, HiViewObject b) {
		// Walks up from b through its parents, so b itself counts; this is why the same item
		// listed twice is rejected.
		for (HiViewObject n = b; n != null; n = n.getParentNode())
			if (n == a)
				return true;
		return false;
	}
}
