/*
 * Computes cell rectangles for a grid in two passes. measure sums label-based cell sizes per
 * layer. place puts each layer's visible cells in a row, stretches the row to the given width, and
 * recurses into expanded cells, so content follows its container in the painting order. The
 * results stay in the order list and the identity map until the next layout call, which clears
 * both.
 */
package com.miretra.widgets.layering.diagram;

import com.miretra.foundation.layering.Cell;
import com.miretra.foundation.layering.Grid;
import com.miretra.foundation.layering.Layer;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * The layout of a layering diagram. The layers of a grid are stacked from top to bottom, each as
 * wide as the grid, and the visible cells of a layer share its width from left to right. With
 * nested set, an expanded cell holds its own grid laid out the same way under a header with its
 * name.
 */
public class DiagramLayout {

	/** Space around and between cells. */
	public static final int GAP = 6;

	private static final int PAD = 8;

	private static final int MIN_CELL_WIDTH = 60;

	private final FontMetrics metrics;

	private final boolean nested;

	/** Gives the name shown for a cell, which sets its width. */
	public interface Labels {
		String getLabel(Cell cell);
	}

	private final Labels labels;

	/** The cells placed, in painting order (containers before their content). */
	private final List<Cell> order = new ArrayList<Cell>();

	/**
	 * Keyed by identity, so two cells that are equal by equals still get their own rectangles.
	 */
	private final Map<Cell, Rectangle> bounds = new IdentityHashMap<Cell, Rectangle>();

	public DiagramLayout(FontMetrics metrics, Labels labels, boolean nested) {
		this.metrics = metrics;
		this.labels = labels;
		this.nested = nested;
	}

	/** The height of the header band of a container. */
	public int getHeaderHeight() {
		return metrics.getHeight() + PAD;
	}

	/** Whether a cell is shown as a container of its content. */
	public boolean showsContent(Cell c) {
		return nested && c.isExpanded() && c.hasChildren() && c.getChildGrid().getLayerCount() > 0;
	}

	/** The size a grid needs, without the outer gap. */
	public Dimension measure(Grid grid) {
		int width = 0;
		int height = 0;
		int layers = 0;
		for (int i = 0; i < grid.getLayerCount(); i++) {
			List<Cell> cells = cellsOf(grid.getLayer(i));
			if (cells.isEmpty()) {
				continue;
			}
			int w = 0;
			int h = 0;
			for (Cell c : cells) {
				Dimension d = measureCell(c);
				w += d.width;
				h = Math.max(h, d.height);
			}
			// A layer's width is its cells plus a gap between each pair, and the grid takes the
			// widest layer. The height adds up every row plus a gap between rows: two rows of
			// height 32 give 70.
			width = Math.max(width, w + GAP * (cells.size() - 1));
			height += h;
			layers++;
		}
		return new Dimension(width, height + GAP * Math.max(0, layers - 1));
	}

	/**
	 * Lays the grid out to fill the given width (at least its own) from the outer gap, replacing
	 * any earlier layout. Returns the size taken, with the outer gap.
	 */
	public Dimension layout(Grid grid, int width) {
		order.clear();
		bounds.clear();
		Dimension pref = measure(grid);
		// Never narrower than the grid needs: asking for 100 when it needs 150 still lays out 150
		// wide.
		int w = Math.max(pref.width, width - 2 * GAP);
		int h = place(grid, GAP, GAP, w);
		return new Dimension(w + 2 * GAP, h + GAP);
	}

	/** The cells placed, in painting order. */
	public List<Cell> getCells() {
		return order;
	}

	/** The place of a cell, or null when it is not shown. */
	public Rectangle getBounds(Cell cell) {
		return bounds.get(cell);
	}

	/** The innermost cell placed at a point, or null. */
	public Cell getCellAt(int x, int y) {
		for (int i = order.size() - 1; i >= 0; i--) {
			Cell c = order.get(i);
			// Searched from the end because content is added after its container, so the innermost
			// cell under the point wins.
			if (bounds.get(c).contains(x, y)) {
				return c;
			}
		}
		return null;
	}

	private List<Cell> cellsOf(Layer layer) {
		List<Cell> cells = new ArrayList<Cell>();
		for (int i = 0; i < layer.getCellCount(); i++) {
			Cell c = layer.getCell(i);
			if (c.isVisible()) {
				cells.add(c);
			}
		}
		return cells;
	}

	private Dimension measureCell(Cell c) {
		String label = labels.getLabel(c);
		// A label 30 pixels wide needs 46 with padding, and a plain cell is then widened to the
		// 60-pixel minimum; a container is only as wide as its label, or its content plus gaps,
		// whichever is larger.
		int labelWidth = (label != null ? metrics.stringWidth(label) : 0) + 2 * PAD;
		if (showsContent(c)) {
			Dimension inner = measure(c.getChildGrid());
			return new Dimension(Math.max(labelWidth, inner.width + 2 * GAP),
					getHeaderHeight() + inner.height + GAP);
		}
		return new Dimension(Math.max(MIN_CELL_WIDTH, labelWidth), metrics.getHeight() + 2 * PAD);
	}

	/** Places the layers of a grid; the room left in a layer is shared out among its cells. */
	private int place(Grid grid, int x, int y, int width) {
		int top = y;
		for (int i = 0; i < grid.getLayerCount(); i++) {
			List<Cell> cells = cellsOf(grid.getLayer(i));
			if (cells.isEmpty()) {
				continue;
			}
			int[] widths = new int[cells.size()];
			// The gaps between the cells count as used before any cell width is added.
			int used = GAP * (cells.size() - 1);
			int rowHeight = 0;
			for (int k = 0; k < widths.length; k++) {
				Dimension d = measureCell(cells.get(k));
				widths[k] = d.width;
				used += d.width;
				rowHeight = Math.max(rowHeight, d.height);
			}
			int spare = Math.max(0, width - used);
			int cx = x;
			for (int k = 0; k < widths.length; k++) {
				// The spare width is split evenly, and the remainder goes one pixel each to the
				// first cells: 10 spare pixels over three cells give 4, 3 and 3.
				int w = widths[k] + spare / widths.length + (k < spare % widths.length ? 1 : 0);
				Cell c = cells.get(k);
				bounds.put(c, new Rectangle(cx, y, w, rowHeight));
				order.add(c);
				if (showsContent(c)) {
					// The content is placed inside the cell, under its header and GAP in from both
					// sides.
					place(c.getChildGrid(), cx + GAP, y + getHeaderHeight(), w - 2 * GAP);
				}
				cx += w + GAP;
			}
			y += rowHeight + GAP;
		}
		return y - top - GAP;
	}
}
