/*
 * A CellContainer whose layerings are made by createRoot. refresh stores the view context, makes
 * layer 0 the first time and refreshes every layer. loadModel builds a layering from a grid
 * element, recursing into nested grids, and toXmlNamed writes layer 0 back. Subclasses supply the
 * root, the task name, the mapping, the view and the active state, and edits are refused when the
 * system does not support editing.
 */
package com.miretra.foundation.levelizing;

import java.awt.Color;
import java.util.Iterator;

import org.jdom2.Element;

import com.miretra.foundation.hiView.HiViewContext;
import com.miretra.foundation.hiView.HiViewEvent;
import com.miretra.foundation.hiView.view.ViewModel;
import com.miretra.foundation.layering.Cell;
import com.miretra.foundation.layering.Grid;
import com.miretra.foundation.layering.Layer;
import com.miretra.foundation.layering.LayeringEvent;
import com.miretra.foundation.layering.LayeringModel;
import com.miretra.foundation.layering.LayoutSettings;
import com.miretra.foundation.layering.runtime.CellContainer;
import com.miretra.foundation.layering.runtime.RuntimeLayering;
import com.miretra.foundation.mapping.Mapping;

/**
 * A cell container whose layers are runtime layerings it makes itself from a model view, rather
 * than copies of the diagrams of a layering system. Layer 0 is the root made by
 * {@link #createRoot()}; the layers are rebuilt when the view they come from changes.
 * (The diagram of a checked layering system is the other runtime model, in the runtime package.)
 */
public abstract class RuntimeModel extends CellContainer {

	/** Whether a structure change may be applied to the layers in place. */
	protected boolean incremental = true;
	/** Whether only links to the next layer down are allowed. */
	protected boolean strict = false;
	/** The view the layers are made from; null until the first refresh. */
	protected HiViewContext source = null;

	protected RuntimeModel(LayoutSettings settings) {
		super(settings);
	}

	/*-------------------------------------------------------------------------------
	 * Layers
	 *------------------------------------------------------------------------------*/

	public int getLayerCount() {
		// Layers are the container's layerings, so index 0 is the root once one exists.
		return getLayeringCount();
	}

	public RuntimeLayering getLayer(int i) {
		return getLayering(i);
	}

	/**
	 * Makes the root layering, layer 0.
	 */
	protected abstract LayeringModel createRoot();

	/**
	 * Refuses a change when the system making the cells does not support editing.
	 */
	protected void ensureEditable() {
		// Throws rather than returning, so an edit on a system without editing stops before
		// anything changes; the message begins with the task name.
		if (!getSystem().supportsEditing())
			throw new IllegalStateException(getTaskName() + ": the model cannot be edited");
	}

	/**
	 * Removes the cell with the given id from the layer holding it, in whichever layering.
	 */
	public void removeCell(long id) {
		for (int i = 0; i < getLayerCount(); i++) {
			// Nested cells are included, so a cell inside another cell's child grid is found too.
			for (Iterator c = getLayer(i).getCells(true).iterator(); c.hasNext();) {
				Cell cell = (Cell) c.next();
				if (cell.getId() == id) {
					// Only the first cell with the id is removed, and an unknown id changes
					// nothing.
					cell.getLayer().removeCell(cell);
					return;
				}
			}
		}
	}

	/*-------------------------------------------------------------------------------
	 * Source and refresh
	 *------------------------------------------------------------------------------*/

	/**
	 * The title of the root layering; empty until there is one.
	 */
	public String getTitle() {
		// An empty string, not null, while no layering exists.
		return getLayerCount() > 0 ? getLayer(0).getTitle() : "";
	}

	public HiViewContext getContext() {
		return source;
	}

	public abstract boolean isActive();

	public abstract Mapping getMapping();

	public abstract ViewModel getView();

	public boolean isIncremental() {
		return incremental;
	}

	/**
	 * The name of the task that recalculates the model.
	 */
	protected abstract String getTaskName();

	/**
	 * The view changed: the model is now made from the given context (kept when null), the root
	 * is made if there is none yet, and the structure change is handled as one that needs a full
	 * recalculation.
	 */
	public void refresh(HiViewEvent event, HiViewContext context) {
		// A null context keeps the previous source, so such a refresh works from the last view
		// given.
		if (context != null) source = context;
		// Only an empty container gets a root; later refreshes keep the layers already there.
		if (getLayerCount() == 0) addLayering((RuntimeLayering) createRoot());
		// Passes null, which onStructureChanged takes to mean any change.
		onStructureChanged(null);
	}

	/**
	 * Called when the structure the layers come from changed; a null event stands for any change.
	 * The cached lookups of every layer are dropped here.
	 */
	protected void onStructureChanged(LayeringEvent event) {
		// Each layer goes through the container's own refresh for a layering, in layer order.
		for (int i = 0; i < getLayerCount(); i++)
			refresh(getLayer(i));
	}

	/**
	 * Whether the cell with the given id is one of the focus cells.
	 */
	public boolean getFocus(long id) {
		Long[] ids = getFocusIds();
		// Null id arrays and null entries are tolerated; an id of 7 is found when any entry holds
		// 7.
		if (ids != null)
			for (int i = 0; i < ids.length; i++)
				if (ids[i] != null && ids[i].longValue() == id) return true;
		return false;
	}

	/*-------------------------------------------------------------------------------
	 * XML
	 *------------------------------------------------------------------------------*/

	/**
	 * A <code>model</code> element of the given name holding the grid of the root layering.
	 */
	public Element toXmlNamed(int depth, String name) {
		Element e = new Element("model");
		// Without a name the element gets no name attribute, and without layers it stays empty.
		if (name != null) e.setAttribute("name", name);
		// Only the root layering is written; the other layers are not part of the element.
		if (getLayerCount() > 0) e.addContent(getLayer(0).toXml(depth));
		return e;
	}

	/**
	 * Loads a <code>grid</code> element (as {@link #toXmlNamed(int, String)} writes it) into a
	 * new layering of this model and returns it. As the root it replaces the layerings there are.
	 */
	public LayeringModel loadModel(boolean asRoot, Element grid) {
		// As root, the existing layerings are cleared first, so the loaded one becomes layer 0.
		if (asRoot) clearLayerings();
		// createRoot makes every loaded layering, whether it is loaded as the root or not.
		RuntimeLayering layering = (RuntimeLayering) createRoot();
		// A null grid yields an empty layering that is still added.
		if (grid != null) loadGrid(layering, grid);
		addLayering(layering);
		return layering;
	}

	private static void loadGrid(Grid to, Element grid) {
		// Each row element becomes a new layer and each of its cell elements a new cell, in
		// document order.
		for (Iterator r = grid.getChildren("row").iterator(); r.hasNext();) {
			Layer layer = to.addLayer();
			for (Iterator c = ((Element) r.next()).getChildren("cell").iterator(); c.hasNext();) {
				Element ce = (Element) c.next();
				Cell cell = layer.addCell();
				// A missing name becomes the empty string.
				cell.setName(ce.getAttributeValue("name", ""));
				String pattern = ce.getAttributeValue("pattern");
				// An absent or empty pattern leaves the cell's pattern unset.
				if (pattern != null && pattern.length() > 0) cell.setPatternText(pattern);
				// Only the exact text true expands the cell; any other value, absence included,
				// leaves it collapsed.
				cell.setExpanded("true".equals(ce.getAttributeValue("vexpanded")));
				// Visibility is passed on as read, null when the attribute is absent.
				cell.setVisibility(ce.getAttributeValue("visibility"));
				// A colour is applied only when it parses, so a malformed value keeps the cell's
				// own colour.
				Color bg = color(ce.getAttributeValue("bgcolor"));
				if (bg != null) cell.setColor(bg);
				Color fg = color(ce.getAttributeValue("fgcolor"));
				if (fg != null) cell.setForeground(fg);
				// A nested grid element is loaded into a new child grid of the cell, to any depth.
				if (ce.getChild("grid") != null) loadGrid(cell.createChildGrid(), ce.getChild("grid"));
			}
		}
	}

	/**
	 * Reads an "r,g,b" colour; null when absent or malformed.
	 */
	private static Color color(String rgb) {
		if (rgb == null) return null;
		// "255, 0, 128" splits into three parts that trim and parse to Color(255, 0, 128); "1,2"
		// has two parts and gives null.
		String[] p = rgb.split(",");
		try {
			return p.length == 3 ? new Color(Integer.parseInt(p[0].trim()), Integer.parseInt(p[1].trim()),
					Integer.parseInt(p[2].trim())) : null;
		} catch (IllegalArgumentException e) {
			// NumberFormatException from parsing and the range check of Color both land here, so
			// "300,0,0" and "a,b,c" both give null.
			return null;
		}
	}
}
