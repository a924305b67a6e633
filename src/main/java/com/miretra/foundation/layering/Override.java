/*
 * An association from a source cell to a target cell. It is written as an override element that
 * names the target's tag, which Model.loadRows resolves back to a cell.
 */
package com.miretra.foundation.layering;

import org.jdom.Element;

/**
 * Lets the source cell depend on the target cell where the layering alone would report the
 * dependency as a violation.
 */
public class Override extends Association {

	public Override(Cell source, Cell target) {
		super(source, target);
	}

	public final Cell getSource() {
		return cell;
	}

	/**
	 * An override is redundant when the layering already allows the dependency, or when an
	 * earlier override of the same source to the same target exists.
	 */
	public boolean isRedundant() {
		if (cell.isLayeredAbove(target, false)) return true;
		// Only overrides placed before this one on the same cell are checked, so of two duplicates
		// the later one is reported as redundant.
		for (int i = 0; i < cell.getOverrideCount(); i++) {
			Override o = cell.getOverride(i);
			if (o == this) break;
			if (o.getTarget() == target) return true;
		}
		return false;
	}

	@java.lang.Override
	public Element toElement(int exportType) {
		Element e = new Element("override");
		e.setAttribute("target", target.getTag());
		return e;
	}
}
