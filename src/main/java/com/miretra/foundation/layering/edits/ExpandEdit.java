/*
 * An edit that opens or closes a cell's nested cells. getExpansion asks ExpandCollapseOp for the
 * cell's label, and applyChanges sets the expanded flag from that label. The four constants alias
 * ExpandCollapseOp's labels so callers can compare against them here.
 */
package com.miretra.foundation.layering.edits;

import com.miretra.foundation.layering.Cell;
import com.miretra.foundation.layering.LayerItem;
import com.miretra.foundation.layering.LayeringElement;
import com.miretra.foundation.layering.PatternProvider;
import com.miretra.foundation.layering.ops.ExpandCollapseOp;
import com.miretra.foundation.layering.runtime.RuntimeDiagram;

/**
 * Expands or collapses a cell of a diagram: a cell with nested cells is opened or closed, and a
 * cell without them is expanded into the model below its pattern ({@link PhysicalExpandEdit}).
 */
public class ExpandEdit extends RuntimeEdit {

	/** Nothing lies below the item. */
	public static final String NO_EXPANSION = ExpandCollapseOp.EMPTY;
	/** The item has nested cells to show. */
	public static final String EXPANSION = ExpandCollapseOp.EXPAND;
	/** The item shows its nested cells, which may be hidden. */
	public static final String COLLAPSE = ExpandCollapseOp.COLLAPSE;
	/** The item has no nested cells: they are made from the model below its pattern. */
	public static final String PHYSICAL_EXPANSION = ExpandCollapseOp.PHYSICALLY_EXPAND;

	protected final LayerItem item;

	public ExpandEdit(RuntimeDiagram diagram, LayerItem item) {
		super(diagram);
		this.item = item;
	}

	/**
	 * How the item can be expanded: one of {@link #NO_EXPANSION}, {@link #EXPANSION},
	 * {@link #COLLAPSE} and {@link #PHYSICAL_EXPANSION}. Only cells expand.
	 *
	 * @param patterns the name patterns of the language the items come from (the patterns of the
	 *                 cells themselves decide, so any provider gives the same answer)
	 */
	public static String getExpansion(LayerItem item, PatternProvider patterns) {
		if (!(item instanceof Cell)) return NO_EXPANSION;
		// The provider is ignored and null is passed on, so callers may pass null, as applyChanges
		// does.
		return ExpandCollapseOp.getLabel((Cell) item, null);
	}

	@Override
	public String validate() {
		String error = super.validate();
		if (error != null) return error;
		if (!(item instanceof Cell)) return "Only cells can be expanded";
		return null;
	}

	/** Opens a collapsed cell with nested cells, and closes an open one. */
	@Override
	public void applyChanges() {
		Cell cell = (Cell) item;
		// The label is read when the edit is applied, so it reflects the cell's state at that
		// moment rather than when the edit was built.
		String expansion = getExpansion(item, null);
		// Only EXPANSION and COLLAPSE act; for NO_EXPANSION and PHYSICAL_EXPANSION this method
		// leaves the cell unchanged.
		if (EXPANSION.equals(expansion))
			cell.setExpanded(true);
		else if (COLLAPSE.equals(expansion))
			cell.setExpanded(false);
	}

	@Override
	public LayeringElement getTargetElement() {
		// An item that is not a LayeringElement yields null.
		return item instanceof LayeringElement ? (LayeringElement) item : null;
	}

	@Override
	public boolean isCreating() {
		return false;
	}
}
