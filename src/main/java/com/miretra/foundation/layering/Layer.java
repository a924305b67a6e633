package com.miretra.foundation.layering;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

/**
 * One layer (row) of a grid: an ordered list of cells. Layers higher in the grid (lower index)
 * may depend on the layers below them.
 */
public abstract class Layer extends LayeringElement implements Layered {

	/** The grid holding this layer. */
	protected final Grid grid;

	/** The cells of this layer, left to right. */
	protected final List children = new ArrayList();

	protected Layer(Grid grid) {
		this.grid = grid;
	}

	/**
	 * The scope of this layer: the grid it lies in. Cells of the same grid share a scope.
	 */
	public final Grid getScope() {
		return grid;
	}

	public final Grid getGrid() {
		return grid;
	}

	/**
	 * The diagram this layer lies in: the model of its grid, or null for a detached layer.
	 */
	public final LayeringModel getDiagram() {
		return grid != null ? grid.getModel() : null;
	}

	/**
	 * Gets the index of this layer in its grid, or -1 when the grid does not hold it.
	 */
	public final int getIndex() {
		return grid != null ? grid.indexOfRow((Row) this) : -1;
	}

	/**
	 * The depth of this layer: its index plus the depth of the layer holding the parent cell, so
	 * that layers of nested grids compare with the layers above them.
	 */
	public final int getLevel() {
		int level = getIndex();
		if (grid instanceof CellFilter && ((CellFilter) grid).getCell().getLayer() != null)
			level += ((CellFilter) grid).getCell().getLayer().getLevel() + 1;
		return level;
	}

	public final int getCellCount() {
		return children.size();
	}

	public final int size() {
		return children.size();
	}

	public int getNodeCount() {
		return children.size();
	}

	public final Object getChildAt(int i) {
		return children.get(i);
	}

	public final Cell getCell(int index) {
		return (Cell) children.get(index);
	}

	public final int indexOfCell(Cell cell) {
		return children.indexOf(cell);
	}

	/**
	 * Adds a new cell, made by the system's factory, to the end of this layer.
	 */
	public final Cell addCell() {
		Cell cell = getGrid().getModel().getSystem().createCell((Row) this);
		children.add(cell);
		return cell;
	}

	/**
	 * Same as {@link #addCell()}: a new cell at the end of the layer.
	 */
	public final Cell createCell() {
		return addCell();
	}

	/**
	 * Moves the given cell into this layer at the given position.
	 */
	/**
	 * Adds new cells, or removes the last ones, until the layer holds the given number.
	 */
	public final void setCellCount(int count) {
		while (getCellCount() < count) addCell();
		while (getCellCount() > count) removeCell(getCell(getCellCount() - 1));
	}

	public final void insertCell(int position, Cell cell) {
		if (cell.getLayer() != null && cell.getLayer() != this)
			cell.getLayer().removeCell(cell);
		children.remove(cell);
		children.add(Math.min(Math.max(position, 0), children.size()), cell);
		cell.setRow(this);
	}

	public final void removeCell(Cell cell) {
		children.remove(cell);
	}

	/**
	 * The group of layers holding this layer, when it is one.
	 */
	public final LayerGroup2 getGroup() {
		return grid instanceof LayerGroup2 ? (LayerGroup2) grid : null;
	}

	/**
	 * Adds a new element to the end of this layer.
	 */
	public final LayerElement addElement() {
		LayerElement e = new LayerElement(grid.getModel().getSystem(), (Row) this);
		children.add(e);
		return e;
	}

	/**
	 * Moves the given element into this layer at the given position.
	 */
	public final void add(int position, LayerElement element) {
		insertCell(position, element);
	}

	public final void remove(LayerElement element) {
		removeCell(element);
	}

	/**
	 * Clears every cell of this layer (and their nested grids), then empties the layer.
	 */
	public void clearCells() {
		for (int i = 0; i < children.size(); i++)
			getCell(i).clear();
		children.clear();
	}

	/**
	 * Loads the cells of this layer from a <code>row</code> element.
	 */
	protected void loadCells(Element source) {
		for (Iterator i = source.getChildren("cell").iterator(); i.hasNext();)
			addCell().load((Element) i.next());
	}

	@java.lang.Override
	public Element toElement(int exportType) {
		Element result = new Element("row");
		for (int c = 0; c < getCellCount(); c++)
			result.getChildren().add(getCell(c).toElement(exportType));
		return result;
	}

	@java.lang.Override
	public String toString() {
		return "Layer " + getIndex();
	}
}
