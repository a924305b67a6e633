/*
 * A drop of a cell onto a diagram, run as an undoable layering event. The constructors fix the
 * target diagram and the drop kind from what the cell was dropped on; setAction may then mark a
 * copy drag. execute revalidates, then works out a target layer and position for the kind,
 * creating a nested grid or a new layer where needed. It then either inserts a recursive copy of
 * the cell there or moves the cell itself, removing a layer the move leaves empty. getTarget
 * reports the placed cell afterwards.
 */
package com.miretra.foundation.layering.runtime;

import com.miretra.foundation.layering.Cell;
import com.miretra.foundation.layering.Grid;
import com.miretra.foundation.layering.Layer;
import com.miretra.foundation.layering.LayeredObject;
import com.miretra.foundation.layering.LayeringEvent;
import com.miretra.foundation.layering.LayeringModel;

import java.awt.dnd.DnDConstants;

/**
 * Moves (or, for a copy drag, copies) a cell dropped on a diagram:
 * <ul>
 * <li>onto a cell: into the nested grid of that cell, at the end of its bottom layer;</li>
 * <li>onto the link between two cells: into a new layer between the layers of the two;</li>
 * <li>between two cells of a layer: into that layer, right after the first;</li>
 * <li>onto the background: into a new layer at the bottom of the diagram.</li>
 * </ul>
 * A cell that comes from another diagram (the source model) is always copied.
 */
public class MoveCellOp extends LayeringEvent {

	/**
	 * The drop kinds chosen by the constructors, which set which branch of execute runs.
	 */
	private static final int ONTO = 0, BETWEEN_LAYERS = 1, IN_LAYER = 2, BACKGROUND = 3;

	protected final Cell cell;
	protected final Cell first;
	protected final Cell second;
	protected final LayeringModel diagram;
	protected final LayeringModel source;
	private final int kind;
	/**
	 * A plain move unless setAction says otherwise.
	 */
	private int action = DnDConstants.ACTION_MOVE;
	/**
	 * Stays null until execute succeeds.
	 */
	private Cell result = null;

	/**
	 * Drops the cell onto another cell.
	 */
	public MoveCellOp(Cell cell, Cell toCell, LayeringModel source) {
		// The diagram is the one holding the target cell, and is null if that cell has no grid.
		this(cell, toCell, null, modelOf(toCell), source, ONTO);
	}

	/**
	 * Drops the cell onto the link between two cells, or between two cells of one layer: when both
	 * cells lie in one layer the cell goes between them, else into a new layer between their
	 * layers. One of the two may be null.
	 */
	public MoveCellOp(Cell cell, Cell first, Cell second, LayeringModel source) {
		// IN_LAYER needs both cells in the same layer. With one cell null, the drop always makes a
		// new layer next to the layer of the other cell.
		this(cell, first, second, modelOf(first != null ? first : second), source,
				first != null && second != null && first.getLayer() == second.getLayer() ? IN_LAYER : BETWEEN_LAYERS);
	}

	/**
	 * Drops the cell onto the background of the diagram.
	 */
	public MoveCellOp(Cell cell, LayeringModel diagram, LayeringModel source) {
		this(cell, null, null, diagram, source, BACKGROUND);
	}

	private MoveCellOp(Cell cell, Cell first, Cell second, LayeringModel diagram, LayeringModel source, int kind) {
		this.cell = cell;
		this.first = first;
		this.second = second;
		this.diagram = diagram;
		this.source = source;
		this.kind = kind;
	}

	private static LayeringModel modelOf(Cell c) {
		// Null for a null cell or a cell that has no grid.
		return c != null && c.getGrid() != null ? c.getGrid().getModel() : null;
	}

	/**
	 * The drag action of the drop (a {@link DnDConstants} value): a copy drag copies the cell.
	 */
	public void setAction(int action) {
		this.action = action;
	}

	private boolean isCopy() {
		// A drop copies on a copy drag, when it comes from another diagram, or when the cell's own
		// model is not the target diagram. The last includes a cell with no grid, since the
		// diagram is non-null once validated.
		return action == DnDConstants.ACTION_COPY || (source != null && source != diagram)
				|| modelOf(cell) != diagram;
	}

	@Override
	public String validate() {
		// Returns an error message, or null when the drop may run.
		if (cell == null) return "Nothing to drop";
		if (diagram == null) return "No diagram to drop on";
		if (diagram.isLocked()) return "The diagram is locked";
		if (kind == ONTO && first == cell) return "A cell cannot be dropped onto itself";
		if (!isCopy()) {
			// A move may not put a cell inside itself or one of its descendants.
			if ((first != null && cell.contains(first)) || (second != null && cell.contains(second)))
				return "A cell cannot be moved into itself";
			if (cell.isProtected()) return "Cell '" + cell.getDisplayName() + "' is protected";
		} else if ((first != null && first != cell && cell.contains(first))
				|| (second != null && second != cell && cell.contains(second))) {
			return "A cell cannot be copied into itself";
		}
		return null;
	}

	@Override
	public boolean canUndo() {
		return true;
	}

	@Override
	public LayeringModel getModel() {
		return diagram;
	}

	/**
	 * The cell in its new place (the copy, for a copy), once the op has run.
	 */
	@Override
	public LayeredObject getTarget() {
		return result;
	}

	@Override
	public String execute() {
		// The checks run again, since the diagram may have changed since the drop was validated.
		String error = validate();
		if (error != null) return error;
		boolean copy = isCopy();
		// The old layer is noted before the move, so it can be removed if the move leaves it
		// empty.
		Layer from = cell.getLayer();
		Layer to;
		int position;
		switch (kind) {
		case ONTO: {
			Grid nested = first.createChildGrid();
			// The target is expanded so the dropped cell is shown.
			first.setExpanded(true);
			// An empty nested grid gets its first layer; otherwise the cell goes into the last
			// layer.
			to = nested.getLayerCount() > 0 ? nested.getLayer(nested.getLayerCount() - 1) : nested.addLayer();
			position = to.getCellCount();
			break;
		}
		case IN_LAYER:
			to = first.getLayer();
			position = first.getPosition() + 1;
			break;
		case BETWEEN_LAYERS: {
			Cell anchor = first != null ? first : second;
			Grid grid = anchor.getGrid();
			// For example, with first in layer 2 the new layer goes in at index 3, right below it.
			// With only second in layer 2 it goes in at 2, pushing second's layer down.
			int at = first != null ? first.getLayer().getIndex() + 1 : second.getLayer().getIndex();
			to = grid.insertLayer(at);
			position = 0;
			break;
		}
		default:
			to = diagram.addLayer();
			position = 0;
			break;
		}
		if (copy) {
			result = to.addCell();
			// The new cell is created in the target layer and then placed at the chosen position.
			to.insertCell(position, result);
			copyInto(cell, result);
		} else {
			// Within one layer, taking the cell out of its old slot shifts later cells left by
			// one. A cell at 1 dropped after the cell at 3 therefore gets position 4, then 3.
			if (from == to && cell.getPosition() < position) position--;
			to.insertCell(position, cell);
			// A layer emptied by a move to another layer is removed; a copy never empties the old
			// layer.
			if (from != null && from != to && from.getCellCount() == 0) from.getGrid().removeLayer(from);
			result = cell;
		}
		return null;
	}

	/**
	 * Copies the name, description, pattern and colours of a cell, and its nested cells in turn.
	 */
	private static void copyInto(Cell from, Cell to) {
		to.setName(from.getName());
		to.setDescription(from.getDescription());
		if (from.getPatternText() != null) to.setPatternText(from.getPatternText());
		to.setColor(from.getBackground(false));
		to.setForeground(from.getForeground(false));
		// The binding is not copied; nested cells are copied layer by layer, keeping their order.
		if (!from.hasChildren()) return;
		Grid nested = from.getChildGrid();
		Grid target = to.createChildGrid();
		for (int r = 0; r < nested.getLayerCount(); r++) {
			Layer layer = nested.getLayer(r);
			Layer copy = target.addLayer();
			for (int c = 0; c < layer.getCellCount(); c++)
				copyInto(layer.getCell(c), copy.addCell());
		}
	}
}
