/*
 * An edit that copies cells into a target diagram. validate rejects an empty selection, anything
 * that is not a cell, and names the target already holds. applyChanges picks the destination layer
 * by the source layer's row index and copies every cell there.
 */
package com.miretra.foundation.layering.edits;

import com.miretra.foundation.layering.Cell;
import com.miretra.foundation.layering.Layer;
import com.miretra.foundation.layering.LayerItem;
import com.miretra.foundation.layering.Row;
import com.miretra.foundation.layering.runtime.AddCellEdit;
import com.miretra.foundation.layering.runtime.ItemSet;
import com.miretra.foundation.layering.runtime.RuntimeDiagram;
import com.miretra.foundation.layering.runtime.RuntimeLayering;

import java.util.Iterator;

/**
 * Copies items of one diagram into another: each cell, with its nested cells, goes to the layer
 * of the target at the same place as the given layer, or to a new bottom layer when the target
 * has no layer there (or no layer is given).
 */
public class CopyToDiagramEdit extends RuntimeEdit {

	private final ItemSet items;
	private final Layer layer;

	public CopyToDiagramEdit(ItemSet items, RuntimeDiagram target, Layer layer) {
		super(target);
		this.items = items;
		this.layer = layer;
	}

	/**
	 * Applicable when the target is open to changes, there is a cell to copy and the target holds
	 * no cell of the same name yet.
	 */
	@Override
	public String validate() {
		String error = super.validate();
		if (error != null) return error;
		if (items == null || items.isEmpty()) return "Nothing to copy";
		for (LayerItem item : items) {
			if (!(item instanceof Cell)) return "Only cells can be copied";
			// The target is searched at every nesting level, so a cell deep inside another still
			// blocks the copy; a cell with a null name never blocks it.
			if (holds(getLayering(), ((Cell) item).getName()))
				return "The diagram " + diagram.getName() + " already holds " + ((Cell) item).getName();
		}
		return null;
	}

	@Override
	public boolean isApplicable() {
		return validate() == null;
	}

	@Override
	public void applyChanges() {
		RuntimeLayering target = getLayering();
		// The source row's index is used as an index into the target. A row at index 2 goes to the
		// target's layer 2 when the target has at least three layers, and otherwise to a new
		// layer. A non-Row or null layer gives -1 and always a new layer, and that single layer
		// receives every copied cell.
		int at = layer instanceof Row ? layer.getGrid().indexOfRow((Row) layer) : -1;
		Layer into = at >= 0 && at < target.getLayerCount() ? target.getLayer(at) : target.addLayer();
		for (LayerItem item : items)
			AddCellEdit.copyCell((Cell) item, into);
	}

	private static boolean holds(RuntimeLayering diagram, String name) {
		if (name == null) return false;
		for (Iterator i = diagram.getCells(true).iterator(); i.hasNext();)
			if (name.equals(((Cell) i.next()).getName()))
				return true;
		return false;
	}

	@Override
	public boolean isCreating() {
		return true;
	}
}
