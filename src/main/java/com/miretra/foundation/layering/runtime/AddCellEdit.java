/*
 * Checks and performs the addition of a copied cell to a target diagram. validate rejects a
 * missing cell or target, a locked target, adding a diagram to itself, or a name already held
 * where the copy would land, and canApply passes only when validate returns no message.
 * applyChanges resolves the destination grid, opens a new layer there and copies the cell.
 * copyCell and copyGrid call each other to walk nested grids layer by layer. The copy is kept in
 * added, so getAddedCell and getTargetElement return null until applyChanges has run.
 */
package com.miretra.foundation.layering.runtime;

import com.miretra.foundation.layering.Cell;
import com.miretra.foundation.layering.Grid;
import com.miretra.foundation.layering.Layer;
import com.miretra.foundation.layering.LayeringContainer;
import com.miretra.foundation.layering.LayeringEdit;
import com.miretra.foundation.layering.LayeringElement;
import com.miretra.foundation.layering.LayeringModel;
import com.miretra.foundation.layering.Model;

import java.util.Iterator;

/**
 * Adds a cell dropped on a diagram, in a new layer at the bottom. A cell standing for a whole
 * diagram (dropped from another diagram) brings a copy of that diagram's layers inside it; a cell
 * of the model goes inside the target's cell of the same name as its parent, when the target has
 * one, else to the top of the target. On a design diagram the edit is recorded for undo.
 */
public class AddCellEdit extends LayeringEdit {

	private final Cell cell;
	private final LayeringModel target;
	private final LayeringModel sourceDiagram;
	private final LayeringContainer parent;

	/** The cell made in the target, once the edit has run. */
	private Cell added;

	/**
	 * A cell standing for the source diagram: it is added holding a copy of the diagram's layers.
	 */
	public AddCellEdit(Cell cell, LayeringModel target, LayeringModel sourceDiagram) {
		this.cell = cell;
		this.target = target;
		this.sourceDiagram = sourceDiagram;
		// With parent null, destination always yields the target itself.
		this.parent = null;
	}

	/**
	 * A cell of the model, with its parent there (null for a top cell).
	 */
	public AddCellEdit(Cell cell, LayeringModel target, LayeringContainer parent) {
		this.cell = cell;
		this.target = target;
		this.sourceDiagram = null;
		this.parent = parent;
	}

	@java.lang.Override
	public String validate() {
		if (cell == null) return "Nothing to add";
		if (target == null) return "No diagram to add to";
		if (target.isLocked()) return "The diagram " + target.getName() + " is locked";
		if (sourceDiagram == target) return "A diagram cannot be added to itself";
		// Passing false means no child grid is created while checking. If the parent's namesake
		// has no nested grid yet, existing is null and the duplicate check is skipped, because a
		// grid not yet made holds no cells.
		Grid existing = destination(false);
		if (cell.getName() != null && existing != null && findByName(existing, cell.getName()) != null)
			return "The diagram already holds " + cell.getName();
		return null;
	}

	@java.lang.Override
	public boolean canApply() {
		return validate() == null;
	}

	@java.lang.Override
	public void applyChanges() {
		// destination(true) may create the home cell's child grid as a side effect, so a grid is
		// only made once the edit really runs.
		added = copyCell(cell, destination(true).addLayer());
		if (sourceDiagram != null)
			copyGrid(sourceDiagram, added.createChildGrid());
	}

	/** The cell made in the target, or null before the edit has run. */
	public Cell getAddedCell() {
		return added;
	}

	@java.lang.Override
	public LayeringElement getTargetElement() {
		return added;
	}

	@java.lang.Override
	public boolean isCreating() {
		return true;
	}

	/** A design diagram records the edit; a diagram of a view is changed directly. */
	@java.lang.Override
	public boolean hasModel() {
		return target instanceof Model;
	}

	@java.lang.Override
	public Model getModel() {
		return target instanceof Model ? (Model) target : null;
	}

	@java.lang.Override
	public LayeringModel getDiagram() {
		return target;
	}

	/**
	 * The grid the cell goes to: the target's cell named as the parent, else the target. A nested
	 * grid still missing is made only when asked to; else the result is null.
	 */
	private Grid destination(boolean make) {
		// Only a named Cell parent is matched; a null parent, an unnamed cell or any other
		// container falls through to the target.
		if (parent instanceof Cell && ((Cell) parent).getName() != null) {
			// When several cells share the name, the first one returned by getCells(true) is used.
			Cell home = findByName(target, ((Cell) parent).getName());
			if (home != null)
				return home.hasNestedModel() ? home.getNestedModel() : make ? home.createChildGrid() : null;
		}
		return target;
	}

	private static Cell findByName(Grid grid, String name) {
		for (Iterator i = grid.getCells(true).iterator(); i.hasNext();) {
			Cell c = (Cell) i.next();
			// name is non-null at both callers, so unnamed cells never match.
			if (name.equals(c.getName()))
				return c;
		}
		return null;
	}

	/**
	 * Adds to the layer a copy of the cell: its name, description, pattern, colour, binding and
	 * nested cells.
	 */
	public static Cell copyCell(Cell original, Layer layer) {
		Cell copy = layer.addCell();
		copy.setName(original.getName());
		copy.setDescription(original.getDescription());
		// Pattern text is set only when the original has one, leaving the copy's own value
		// otherwise.
		if (original.getPatternText() != null) copy.setPatternText(original.getPatternText());
		copy.setColor(original.getColor());
		copy.setBinding(original.getBinding());
		// Recursion through copyGrid copies the whole nested tree, however deep it goes.
		if (original.hasNestedModel()) copyGrid(original.getNestedModel(), copy.createChildGrid());
		return copy;
	}

	private static void copyGrid(Grid from, Grid to) {
		// Each source layer gets its own new layer, and its cells are copied in index order. For
		// example, a grid whose two layers hold 3 and 1 cells yields two new layers with 3 and 1
		// copies.
		for (int r = 0; r < from.getLayerCount(); r++) {
			Layer row = from.getLayer(r);
			Layer layer = to.addLayer();
			for (int c = 0; c < row.getCellCount(); c++)
				copyCell(row.getCell(c), layer);
		}
	}
}
