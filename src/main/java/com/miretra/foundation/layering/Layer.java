/*
 * Base for a layer, which is either a row of a grid of cells or a level of a levelized view that
 * lies in no grid. It keeps an ordered list of children, moves cells between layers, works out its
 * index and nested depth from the grid it lies in, and writes itself as XML or JSON. Subclasses
 * that are not grid rows override getLayerNodes and getNestedLayers to supply their own nodes and
 * nested layers.
 */
package com.miretra.foundation.layering;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.json.stream.JsonGenerator;

import org.jdom.Element;

import com.miretra.foundation.dependency.ViewNode;
import com.miretra.foundation.hiView.HiViewObject;

/**
 * One layer (row) of a grid: an ordered list of cells. Layers higher in the grid (lower index)
 * may depend on the layers below them.
 */
public abstract class Layer extends LayeringElement implements Layered {

	/** The grid holding this layer. */
	protected final Grid grid;

	/** The cells of this layer, left to right. */
	protected final List children = new ArrayList();

	/** The id of this layer in a levelized view (see {@link LayerSet}), 0 for a grid row. */
	protected long id;

	/** The level of this layer in a levelized view, where it lies in no grid. */
	protected int level = -1;

	/** The name of this layer, or null. */
	protected String name;

	/** The layer holding the node whose children this layer levelizes, or null for a top layer. */
	protected Layer parentLayer;

	/** The node whose children this layer levelizes, or null. */
	protected CellBinding mapping;

	/**
	 * A null grid makes the layer detached: getIndex gives -1 and the stored level is used
	 * instead.
	 */
	protected Layer(Grid grid) {
		this.grid = grid;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public Layer getParentLayer() {
		return parentLayer;
	}

	public CellBinding getMapping() {
		return mapping;
	}

	/**
	 * The nodes this layer shows: the nodes bound to its cells.
	 */
	protected List<HiViewObject> getLayerNodes() {
		List<HiViewObject> nodes = new ArrayList<HiViewObject>();
		for (Object child : children) {
			// Children that are not cells, or whose node is not a HiViewObject, are left out.
			ViewNode node = child instanceof Cell ? ((Cell) child).getNode() : null;
			if (node instanceof HiViewObject)
				nodes.add((HiViewObject) node);
		}
		return nodes;
	}

	/**
	 * The layers levelizing the children of the given node of this layer; none unless the node is
	 * expanded in a levelized view.
	 */
	protected List<Layer> getNestedLayers(HiViewObject node) {
		// Returns a new empty list on each call, so callers may change it.
		return new ArrayList<Layer>();
	}

	/**
	 * Writes this layer into the open JSON object: id, name, level and its nodes, each with the
	 * attributes named by the keys of the attribute details. With <code>deep</code> the nested layers
	 * of the expanded nodes are written too.
	 */
	public void writeJson(JsonGenerator json, Map attributeDetails, boolean deep) {
		// Must be called inside an open JSON object; the caller writes its start and end.
		json.write("id", getId());
		json.write("name", getName() != null ? getName() : "");
		// A grid row writes its index; a layer outside any grid writes its stored level.
		json.write("level", grid != null ? getIndex() : level);
		json.writeStartArray("nodes");
		for (HiViewObject node : getLayerNodes()) {
			json.writeStartObject();
			json.write("id", node.getId());
			json.write("name", node.getName(false));
			writeAttributes(json, node, attributeDetails);
			List<Layer> nested = getNestedLayers(node);
			// Nested layers are written only when deep is set and the node has any; each one
			// becomes an object in a "layers" array.
			if (deep && !nested.isEmpty()) {
				json.writeStartArray("layers");
				for (Layer layer : nested) {
					json.writeStartObject();
					layer.writeJson(json, attributeDetails, true);
					json.writeEnd();
				}
				json.writeEnd();
			}
			json.writeEnd();
		}
		json.writeEnd();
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
		// Because of the cast, any layer held in a grid must be a Row.
		return grid != null ? grid.indexOfRow((Row) this) : -1;
	}

	/**
	 * The depth of this layer: its index plus the depth of the layer holding the parent cell, so
	 * that layers of nested grids compare with the layers above them.
	 */
	public final int getLevel() {
		// For row 1 of a nested grid whose cell lies in a layer of level 2, the level is 1 + 2 + 1
		// = 4.
		int level = getIndex();
		// A cell that lies in no layer adds nothing, which leaves the plain index.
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
		// Needs a grid whose model has a system. The factory is given this layer as the new cell's
		// row.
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
		// A cell in another layer is first taken out of it, so that it lies in only one layer.
		if (cell.getLayer() != null && cell.getLayer() != this)
			cell.getLayer().removeCell(cell);
		// Removing the cell from this list as well lets a move within the same layer reorder it
		// instead of adding it twice.
		children.remove(cell);
		// The position counts after the removal and is clamped: -3 becomes 0, and 99 in a layer of
		// four becomes 4.
		children.add(Math.min(Math.max(position, 0), children.size()), cell);
		// The cell's own row link is set last, after both lists agree.
		cell.setRow(this);
	}

	public final void removeCell(Cell cell) {
		// Only the list changes; the cell's row link is left as it is.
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
		// Unlike addCell, the element is built directly rather than through the system's factory.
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

	/**
	 * Writes the attributes of the node named by the keys of the attribute details (type, size,
	 * expanded, leafNode); other keys are not node attributes and are left out.
	 */
	protected static void writeAttributes(JsonGenerator json, HiViewObject node, Map attributeDetails) {
		// Null details write no attributes.
		if (attributeDetails == null)
			return;
		// Attributes are written in the key order of the map.
		for (Object key : attributeDetails.keySet()) {
			if ("type".equals(key))
				json.write("type", node.getType());
			else if ("size".equals(key))
				json.write("size", node.getSize());
			else if ("expanded".equals(key))
				json.write("expanded", node.isExpanded());
			else if ("leafNode".equals(key))
				json.write("leafNode", node.getChildCount() == 0);
		}
	}

	@java.lang.Override
	public Element toElement(int exportType) {
		Element result = new Element("row");
		// Each cell writes its own element into the row, using the same export type.
		for (int c = 0; c < getCellCount(); c++)
			result.getChildren().add(getCell(c).toElement(exportType));
		return result;
	}

	@java.lang.Override
	public String toString() {
		return "Layer " + getIndex();
	}
}
