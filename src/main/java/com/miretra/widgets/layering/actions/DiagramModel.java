/*
 * Holds the items a diagram widget paints and the interaction state around them. build lays a Grid
 * out through DiagramLayout and fills the insertion-ordered items map with a title item, one item
 * per cell, gap items from addGaps and link items, then resizes the DiagramLayerNode. The node,
 * hit tests and selection queries all read that map. The selection holds elements rather than
 * items, so it can outlive a rebuild. Listeners are told of selection, highlight and double clicks
 * through copies of the listener list.
 */
package com.miretra.widgets.layering.actions;

import com.miretra.foundation.layering.Cell;
import com.miretra.foundation.layering.Grid;
import com.miretra.foundation.layering.Layer;
import com.miretra.foundation.layering.LayeringControlI;
import com.miretra.foundation.layering.LayeringModel;
import com.miretra.foundation.layering.LayeringNode;
import com.miretra.widgets.layering.DiagramPainter;
import com.miretra.widgets.layering.DiagramUIFactory;
import com.miretra.widgets.layering.ILWModelListener;
import com.miretra.widgets.layering.diagram.DiagramLayout;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The items a diagram widget shows (its title, its cells laid out in their layers, the gaps
 * between neighbouring cells, the dependencies between cells), with the selection, the
 * highlighted item, the item a drag would drop on, and the listeners told of them.
 */
public class DiagramModel {

	/**
	 * Blank space in pixels around the laid out diagram, on all four sides.
	 */
	private static final int MARGIN = 10;
	/**
	 * The largest number of earlier selections kept in history; past it the oldest is dropped.
	 */
	private static final int HISTORY = 20;

	/** Makes the painter of the items. */
	public DiagramUIFactory uiFactory = null;

	/** The items shown, by the element they show, in painting order. */
	public final Map<Object, DiagramItem> items = new LinkedHashMap<Object, DiagramItem>();

	private final LayeringWidget widget;
	private final DiagramContext context;
	/**
	 * Listeners appear at most once, since addListener skips duplicates.
	 */
	private final List<ILWModelListener> listeners = new ArrayList<ILWModelListener>();
	/**
	 * Selected elements (keys of items), in the order added, without duplicates.
	 */
	private final List<Object> selected = new ArrayList<Object>();
	/**
	 * Earlier selections, oldest first, each a copy taken before select replaced it.
	 */
	private final LinkedList<List<Object>> history = new LinkedList<List<Object>>();
	private DiagramItem dropTarget = null;
	private DiagramItem highlighted = null;
	private DiagramPainter painter = null;
	private DiagramLayerNode layerNode = null;
	/**
	 * Header height reported by the last layout.
	 */
	private int headerHeight = 0;
	/**
	 * Replaced rather than mutated here, and getSize hands out copies, so callers cannot change
	 * it.
	 */
	private Dimension size = new Dimension(0, 0);

	public DiagramModel(LayeringWidget widget, DiagramContext context) {
		this.widget = widget;
		this.context = context;
	}

	public DiagramContext getContext() {
		return context;
	}

	public void addListener(ILWModelListener listener) {
		if (!listeners.contains(listener)) listeners.add(listener);
	}

	/**
	 * Called from the DiagramLayerNode constructor; the node takes the current size at once, and
	 * later builds resize it through updateNode.
	 */
	void setLayerNode(DiagramLayerNode node) {
		this.layerNode = node;
		node.setBounds(0, 0, size.width, size.height);
	}

	public DiagramPainter getPainter() {
		// The painter is made lazily and dropped by resetPresentation; uiFactory must be set
		// before the first call, or dereferencing it throws NullPointerException.
		if (painter == null) painter = uiFactory.createPainter();
		return painter;
	}

	public int getHeaderHeight() {
		return headerHeight;
	}

	/**
	 * The size of the laid out diagram, margins included.
	 */
	public Dimension getSize() {
		// A copy, so callers changing it leave the model's size alone.
		return new Dimension(size);
	}

	/*----------------------------------------------------------------------------
	 * Structure
	 *---------------------------------------------------------------------------*/

	/**
	 * Lays the diagram out and makes its items again; the selection keeps the elements still shown.
	 */
	public void build(Grid diagram, FontMetrics metrics) {
		// Old items, drop target and highlight go first, since they belong to the previous layout.
		items.clear();
		dropTarget = null;
		highlighted = null;
		// With no diagram the model is empty, with zero size and no selection, though history is
		// kept.
		if (diagram == null) {
			size = new Dimension(0, 0);
			selected.clear();
			updateNode();
			return;
		}
		// top is the y offset added to every layout rectangle, so cells start below the title when
		// there is one.
		int top = MARGIN;
		String title = diagram instanceof LayeringModel ? ((LayeringModel) diagram).getName() : null;
		// A title item is made only for a LayeringModel with a non-empty name, and it is keyed by
		// the name string itself.
		if (title != null && title.length() > 0) {
			Rectangle r = new Rectangle(MARGIN, MARGIN, metrics.stringWidth(title), metrics.getHeight());
			items.put(title, new TextItem(title, r, metrics.getAscent()));
			// Example: a font height of 15 makes top 10 + 15 + GAP.
			top += metrics.getHeight() + DiagramLayout.GAP;
		}
		// Cell labels come from the painter, so getPainter must work at this point.
		DiagramLayout layout = new DiagramLayout(metrics, c -> getPainter().getLabel(c), true);
		Dimension laid = layout.layout(diagram, 0);
		headerHeight = layout.getHeaderHeight();
		Map<Cell, Rectangle> placed = new LinkedHashMap<Cell, Rectangle>();
		// Layout bounds start at the origin; each is copied before translating, so the layout's
		// own rectangles stay unchanged.
		for (Cell c : layout.getCells()) {
			Rectangle r = new Rectangle(layout.getBounds(c));
			r.translate(MARGIN, top);
			placed.put(c, r);
			items.put(c, new CellItem(c, r, layout.showsContent(c)));
		}
		// Gaps need every cell placed first, since they span between neighbouring rectangles.
		addGaps(placed);
		// A link item is made only when both ends were placed; links with no target, or to cells
		// the layout left out, get none.
		for (Map.Entry<Cell, Rectangle> e : placed.entrySet()) {
			for (Iterator i = e.getKey().outgoingLinks(); i.hasNext();) {
				LayeringNode link = (LayeringNode) i.next();
				Rectangle to = link.to != null ? placed.get(link.to) : null;
				if (to != null) items.put(link, new LinkItem(link, e.getKey(), link.to, e.getValue(), to));
			}
		}
		// Width is the wider of layout and title plus both margins: a layout 300 wide with a title
		// 120 wide gives 320. Height adds the title band held in top and the bottom margin.
		size = new Dimension(Math.max(laid.width, title != null ? metrics.stringWidth(title) : 0) + 2 * MARGIN,
				laid.height + top + MARGIN);
		// Elements with no item after the rebuild leave the selection.
		selected.retainAll(items.keySet());
		updateNode();
	}

	/**
	 * Makes an item for the gap before, between and after the cells of each layer shown.
	 */
	private void addGaps(Map<Cell, Rectangle> placed) {
		// Layers already handled, so each is processed once even though it is reached through each
		// of its cells.
		List<Layer> done = new ArrayList<Layer>();
		for (Cell c : placed.keySet()) {
			Layer layer = c.getLayer();
			if (layer == null || done.contains(layer)) continue;
			done.add(layer);
			boolean shown = true;
			// A layer gets gaps only if every one of its cells was placed.
			for (int i = 0; i < layer.getCellCount(); i++)
				shown &= placed.containsKey(layer.getCell(i));
			if (!shown) continue;
			Cell previous = null;
			// Runs one step past the last cell, so a layer of n cells yields n + 1 gaps: before
			// the first, between each pair, and after the last.
			for (int i = 0; i <= layer.getCellCount(); i++) {
				Cell next = i < layer.getCellCount() ? layer.getCell(i) : null;
				Rectangle a = previous != null ? placed.get(previous) : null;
				Rectangle b = next != null ? placed.get(next) : null;
				if (a != null || b != null) {
					Rectangle row = a != null ? a : b;
					// Before the first cell the gap is the GAP-wide strip to its left, and after
					// the last the strip to its right. Between cells it runs from a's right edge
					// to b's left edge.
					int x1 = a != null ? a.x + a.width : b.x - DiagramLayout.GAP;
					int x2 = b != null ? b.x : a.x + a.width + DiagramLayout.GAP;
					// Width is at least 2, so touching cells still have a gap to hit. The row's y
					// and height come from the left cell, or from the right one before the first
					// cell.
					CellLabelItem gap = new CellLabelItem(previous, next,
							new Rectangle(x1, row.y, Math.max(x2 - x1, 2), row.height));
					// The gap is its own key, as it shows no single element.
					items.put(gap, gap);
				}
				previous = next;
			}
		}
	}

	private void updateNode() {
		if (layerNode != null) {
			// The node takes the new size, and invalidatePaint asks Piccolo to repaint it with the
			// new items.
			layerNode.setBounds(0, 0, size.width, size.height);
			layerNode.invalidatePaint();
		}
	}

	/**
	 * Forgets the items and the selection.
	 */
	public void resetStructure() {
		items.clear();
		selected.clear();
		// Unlike build, this also drops history and neither resizes nor repaints the node.
		history.clear();
		dropTarget = null;
		highlighted = null;
	}

	/**
	 * Forgets how the items are shown: the painter is made again, and no item is highlighted,
	 * marked for layout or shown as the drop target.
	 */
	public void resetPresentation() {
		painter = null;
		highlighted = null;
		dropTarget = null;
		// Layout marks live on the items, so they are cleared here while the items themselves
		// stay.
		for (DiagramItem item : items.values())
			item.setLayoutMarked(false);
	}

	public DiagramItem getItem(Object element) {
		return items.get(element);
	}

	/**
	 * The item at a point of the widget (in its own coordinates): the gap between two cells or a
	 * dependency before a cell, the innermost cell before its container.
	 */
	public DiagramItem itemAt(int x, int y) {
		// Hit tests run in view coordinates, so the widget point is mapped through the camera's
		// view transform first.
		Point2D p = widget.getCamera().localToView(new Point2D.Double(x, y));
		DiagramItem cell = null;
		// Items are scanned in painting order. A gap or link containing the point wins at once;
		// otherwise the last other item containing it is kept, which is the one painted on top.
		for (DiagramItem item : items.values()) {
			if (!item.contains(p.getX(), p.getY())) continue;
			if (item instanceof CellLabelItem || item instanceof LinkItem) return item;
			cell = item;
		}
		return cell;
	}

	/**
	 * The part of the widget that is shown, in its own coordinates.
	 */
	public Rectangle getVisibleArea() {
		return widget.getVisibleRect();
	}

	/*----------------------------------------------------------------------------
	 * Selection
	 *---------------------------------------------------------------------------*/

	/**
	 * Selects the given elements.
	 *
	 * @param notify tell the listeners of the new selection
	 * @param reset clear the selection first (a null or empty array just clears it)
	 * @param addToHistory keep the selection it replaces, to go back to
	 */
	public void select(LayeringControlI[] elements, boolean notify, boolean reset, boolean addToHistory) {
		// Only a non-empty selection is saved; with HISTORY at 20, saving a 21st drops the oldest.
		if (addToHistory && !selected.isEmpty()) {
			history.addLast(new ArrayList<Object>(selected));
			if (history.size() > HISTORY) history.removeFirst();
		}
		// Without reset, the elements are added to the current selection.
		if (reset) selected.clear();
		// Null entries and elements already selected are skipped, so the list stays free of
		// duplicates.
		if (elements != null)
			for (int i = 0; i < elements.length; i++)
				if (elements[i] != null && !selected.contains(elements[i])) selected.add(elements[i]);
		// The widget repaints on every call, even when nothing changed.
		widget.repaint();
		if (notify) fireSelected();
	}

	/**
	 * Takes the element out of the selection.
	 */
	public void deselect(LayeringControlI element) {
		// Listeners are told even when the element was not selected.
		selected.remove(element);
		widget.repaint();
		fireSelected();
	}

	/**
	 * Whether every given element is selected (false for none).
	 */
	public boolean isSelected(LayeringControlI[] elements) {
		// containsAll ignores order and repetition in the array.
		return elements != null && elements.length > 0 && selected.containsAll(Arrays.asList(elements));
	}

	public boolean isSelectedElement(Object element) {
		return selected.contains(element);
	}

	/**
	 * The selected elements.
	 */
	public List getSelectedItems() {
		// A copy, so callers cannot change the selection through it.
		return new ArrayList<Object>(selected);
	}

	/**
	 * The selected elements that are cells.
	 */
	public List getSelectedCells() {
		List<Object> cells = new ArrayList<Object>();
		for (Object o : selected)
			if (o instanceof Cell) cells.add(o);
		return cells;
	}

	/**
	 * The items of the selected elements: those of cells, of other elements, or both.
	 */
	public List getSelection(boolean cells, boolean others) {
		List<DiagramItem> result = new ArrayList<DiagramItem>();
		for (Object o : selected) {
			DiagramItem item = items.get(o);
			// Selected elements with no item in the current layout are skipped.
			if (item == null) continue;
			// Cell items go in when cells is true, and all other items when others is true.
			if (item instanceof CellItem ? cells : others) result.add(item);
		}
		return result;
	}

	/*----------------------------------------------------------------------------
	 * Presentation and listeners
	 *---------------------------------------------------------------------------*/

	public DiagramItem getDropTarget() {
		return dropTarget;
	}

	public void setDropTarget(DiagramItem item) {
		// Setting the same item again does nothing and avoids a repaint.
		if (item == dropTarget) return;
		dropTarget = item;
		widget.repaint();
	}

	public DiagramItem getHighlighted() {
		return highlighted;
	}

	/**
	 * Highlights the item under the mouse (or none) and tells the listeners.
	 */
	public void highlight(DiagramItem item) {
		// There is no equality check, so listeners hear every call, even a repeat of the same
		// item.
		highlighted = item;
		Object element = item != null ? item.getElement() : null;
		// Listeners get the element, not the item, or null when nothing is highlighted. The list
		// is copied so a listener may add or remove listeners while being told.
		for (ILWModelListener l : new ArrayList<ILWModelListener>(listeners))
			l.diagramItemHighlighted(element);
	}

	private void fireSelected() {
		// Every listener gets the same copy of the selection.
		List items = getSelectedItems();
		for (ILWModelListener l : new ArrayList<ILWModelListener>(listeners))
			l.diagramItemSelected(widget, items);
	}

	/**
	 * Tells the listeners of a double click on the item, or on the background (the popup region)
	 * when the item is null.
	 */
	public void fireDoubleClicked(DiagramItem item, boolean popupRegion) {
		// The element is null for the background, and the current selection goes along either way.
		Object element = item != null ? item.getElement() : null;
		List items = getSelectedItems();
		for (ILWModelListener l : new ArrayList<ILWModelListener>(listeners))
			l.diagramItemDoubleClicked(widget, items, element, popupRegion);
	}
}
