/*
 * Chooses what a double click does from the expansion that ExpandEdit reports for the cell's item.
 * Physical expansion goes to handleExpand, but only when the view enables it. Expansion or
 * collapse goes to handleToggle, and any other value does nothing. Both handlers cast the item to
 * Cell, and ctrlDown is passed on as given.
 */
package com.miretra.widgets.layering.view;

import com.miretra.foundation.layering.Cell;
import com.miretra.foundation.layering.PatternProvider;
import com.miretra.foundation.layering.edits.ExpandEdit;

/**
 * What a double click on a cell of a diagram does: a cell with nested cells opens or closes, and a
 * cell without them is expanded into the model below its pattern ({@link #handleExpand}), when the
 * view allows that.
 */
public class CellDoubleClickHandler {

	private final PatternProvider patterns;

	private final boolean physicalExpansion;

	/**
	 * @param patterns          the name patterns of the language the cells stand for
	 * @param physicalExpansion whether cells without nested cells expand into the model
	 */
	public CellDoubleClickHandler(PatternProvider patterns, boolean physicalExpansion) {
		this.patterns = patterns;
		this.physicalExpansion = physicalExpansion;
	}

	public void cellDoubleClicked(DiagramCell cell, boolean ctrlDown) {
		String expansion = ExpandEdit.getExpansion(cell.getItem(), patterns);
		// The constants are on the left of equals, so a null expansion falls through to doing
		// nothing.
		if (ExpandEdit.PHYSICAL_EXPANSION.equals(expansion)) {
			if (physicalExpansion)
				handleExpand(cell, ctrlDown);
		} else if (ExpandEdit.EXPANSION.equals(expansion) || ExpandEdit.COLLAPSE.equals(expansion)) {
			handleToggle(cell, ctrlDown);
		}
	}

	/**
	 * Expands a cell without nested cells into the model below its pattern. Here it is only opened,
	 * which shows nothing new; views that reach the model do the expansion.
	 */
	protected void handleExpand(DiagramCell cell, boolean ctrlDown) {
		((Cell) cell.getItem()).setExpanded(true);
	}

	/** Opens a closed cell with nested cells, or closes an open one. */
	protected void handleToggle(DiagramCell cell, boolean ctrlDown) {
		Cell c = (Cell) cell.getItem();
		// Flips the cell's expanded state, so two double clicks leave it as it was.
		c.setExpanded(!c.isExpanded());
	}
}
