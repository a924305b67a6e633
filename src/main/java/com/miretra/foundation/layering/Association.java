/*
 * Links a holding cell to a target cell of the same model. Cell keeps these in its association
 * list and writes each one as a child element naming only the target's tag.
 */
package com.miretra.foundation.layering;

import org.jdom.Element;

/**
 * A relation that a cell holds to another cell of its model.
 */
public class Association extends LayeringElement {

	protected final Cell cell;
	protected final Cell target;

	public Association(Cell cell, Cell target) {
		this.cell = cell;
		this.target = target;
	}

	/**
	 * The cell holding this association.
	 */
	public final Cell getCell() {
		return cell;
	}

	/**
	 * The cell owning this association: the cell holding it.
	 */
	public final Cell getOwner() {
		return cell;
	}

	public final Cell getTarget() {
		return target;
	}

	@java.lang.Override
	public Element toElement(int exportType) {
		Element e = new Element("association");
		// The holder is implied by the enclosing cell element, so only the target is written.
		e.setAttribute("target", target.getTag());
		return e;
	}

	@java.lang.Override
	public String toString() {
		return cell + " -> " + target;
	}
}
