/*
 * Draws an n-by-n matrix whose whole geometry follows from the model's item count and one cell
 * size: cell (r, c) is the square at x = c times size, y = r times size. Changes go through
 * setModel, setCellSize and setSelectedCell, which revalidate or repaint this component and both
 * MatrixHeader instances so all three stay aligned. Painting visits only cells inside the clip. It
 * shades the selected row and column first, then draws the diagonal, the grid and each non-null
 * cell through the cell renderer. The same paintCells also renders the full matrix into an image
 * for copying.
 */
package com.miretra.widgets.matrix;

import com.miretra.widgets.LabelRenderer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.CellRendererPane;
import javax.swing.JComponent;
import javax.swing.JViewport;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;

/**
 * A square matrix drawn with Swing: one row and one column per item of its {@link GridIndex}, the
 * cells of size {@link #getCellSize()} painted by its {@link CellRenderer}. One cell may be
 * selected; its row and column are shaded. The two headers (rows, columns) show the items.
 */
public class MatrixView extends JComponent implements Scrollable {

	/**
	 * Every size set through setCellSize stays within these bounds; CellSizeSlider uses them as
	 * its range.
	 */
	public static final int MIN_CELL_SIZE = 2;

	public static final int MAX_CELL_SIZE = 60;

	private static final Color GRID = new Color(225, 225, 225);

	private static final Color SHADE = new Color(235, 242, 252);

	private GridIndex model = GridIndex.EMPTY;

	private int cellSize = 20;

	private CellRenderer cellRenderer;

	private LabelRenderer textRenderer;

	private CellPosition selected;

	/**
	 * Checked by setModel, which refits the cells whenever a model is set while this is on.
	 */
	private boolean autoFit;

	/**
	 * The headers read model, size and selection from this view at paint time and hold no copy of
	 * them.
	 */
	private final MatrixHeader[] headers = { new MatrixHeader(this, MatrixHeader.ROWS), new MatrixHeader(this, MatrixHeader.COLUMNS) };

	private final CellRendererPane rendererPane = new CellRendererPane();

	public MatrixView() {
		setOpaque(true);
		setBackground(Color.WHITE);
		setForeground(Color.BLACK);
		add(rendererPane);
		ToolTipManager.sharedInstance().registerComponent(this);
	}

	// ------ model ------

	public GridIndex getModel() {
		return model;
	}

	/** Shows the matrix; null shows an empty one. The selection is kept while it stays inside. */
	public void setModel(GridIndex model) {
		this.model = model == null ? GridIndex.EMPTY : model;
		// A selection outside the new matrix is dropped through setSelectedCell so listeners hear
		// of it; a selection inside is kept even if the items changed.
		if (selected != null && (selected.row >= this.model.getRowCount() || selected.column >= this.model.getColumnCount()))
			setSelectedCell(null);
		// Fitting first means the cell size is derived from the new item count before the layout
		// pass.
		if (autoFit)
			fit();
		changed();
	}

	/** The headers: 0 the rows, 1 the columns. */
	public MatrixHeader[] getHeaders() {
		return headers;
	}

	public void setCellRenderer(CellRenderer renderer) {
		this.cellRenderer = renderer;
		repaint();
	}

	/** Gives the text of the items in tool tips (the headers draw with their own renderer). */
	public void setTextRenderer(LabelRenderer renderer) {
		this.textRenderer = renderer;
	}

	/** The text of an item: from the text renderer when set, else the item itself. */
	public String textOf(Object item) {
		return textRenderer != null ? textRenderer.getText(item) : String.valueOf(item);
	}

	// ------ selection ------

	public CellPosition getSelectedCell() {
		return selected;
	}

	public void setSelectedCell(CellPosition cell) {
		CellPosition old = selected;
		selected = cell;
		if (cell != null)
			scrollRectToVisible(getCellRect(cell.row, cell.column));
		// firePropertyChange sends nothing when old and new are equal, so selecting an equal cell
		// again notifies no one.
		firePropertyChange("selectedCell", old, cell);
		repaint();
		headers[0].repaint();
		headers[1].repaint();
	}

	/** The cell under the point, or null outside the cells. */
	public CellPosition cellAt(Point p) {
		int n = model.getRowCount();
		// Integer division maps a pixel to its cell; for example, x = 45 at size 20 is column 2.
		// Negative coordinates are rejected separately because the division would round them
		// toward zero into cell 0.
		int row = p.y / cellSize, column = p.x / cellSize;
		if (p.x < 0 || p.y < 0 || row >= n || column >= n)
			return null;
		return new CellPosition(row, column);
	}

	public Rectangle getCellRect(int row, int column) {
		return new Rectangle(column * cellSize, row * cellSize, cellSize, cellSize);
	}

	// ------ size ------

	public int getCellSize() {
		return cellSize;
	}

	public void setCellSize(int size) {
		// For example, 1 becomes 2 and 100 becomes 60; a clamped size equal to the current one
		// fires nothing and does no layout.
		int s = Math.max(MIN_CELL_SIZE, Math.min(MAX_CELL_SIZE, size));
		if (s != cellSize) {
			int old = cellSize;
			cellSize = s;
			firePropertyChange("cellSize", old, s);
			changed();
		}
	}

	/** The font of the cell text, scaled to the cell size; bold for emphasis. */
	public Font getCellFont(boolean bold) {
		Font f = UIManager.getFont("Label.font");
		if (f == null)
			f = new Font(Font.SANS_SERIF, Font.PLAIN, 12);
		// The size is 0.55 of the cell, held between 4 and 12 points: cell size 20 gives 11, 30
		// gives 12 and 5 gives 4.
		return f.deriveFont(bold ? Font.BOLD : Font.PLAIN, Math.max(4f, Math.min(12f, cellSize * 0.55f)));
	}

	public Color getSelectionBackground() {
		Color c = UIManager.getColor("Table.selectionBackground");
		// A look and feel without table colours falls back to a fixed light blue.
		return c != null ? c : new Color(184, 207, 229);
	}

	public Color getSelectionForeground() {
		Color c = UIManager.getColor("Table.selectionForeground");
		return c != null ? c : Color.BLACK;
	}

	public boolean isAutoFit() {
		return autoFit;
	}

	/** While on, the cells are sized to fit the visible area whenever it or the model changes. */
	public void setAutoFit(boolean on) {
		autoFit = on;
		if (on)
			fit();
	}

	/** Sizes the cells so that the whole matrix fits the visible area (the viewport, if any). */
	public void fit() {
		int n = model.getRowCount();
		if (n == 0)
			return;
		// This view does not track the viewport, so its own size there follows the matrix rather
		// than the visible area; the viewport's extent is used instead.
		Dimension area = getParent() instanceof JViewport ? ((JViewport) getParent()).getExtentSize() : getSize();
		// Before the first layout the area is empty, and fitting is skipped rather than shrinking
		// the cells to the minimum.
		if (area.width <= 0 || area.height <= 0)
			return;
		// The smaller side decides; for example, a 500 by 300 area and 40 items give 300 / 40 = 7,
		// and the clamp then keeps the result within 2 to 60.
		setCellSize(Math.min(area.width, area.height) / n);
	}

	@Override
	public Dimension getPreferredSize() {
		// For example, 50 items at size 20 give 1000 by 1000.
		int side = model.getRowCount() * cellSize;
		return new Dimension(side, side);
	}

	private void changed() {
		revalidate();
		repaint();
		for (MatrixHeader h : headers) {
			h.revalidate();
			h.repaint();
		}
	}

	// ------ painting ------

	@Override
	protected void paintComponent(Graphics g0) {
		Graphics2D g = (Graphics2D) g0;
		Rectangle clip = g.getClipBounds() != null ? g.getClipBounds() : new Rectangle(getSize());
		g.setColor(getBackground());
		g.fillRect(clip.x, clip.y, clip.width, clip.height);
		paintCells(g, clip);
	}

	private void paintCells(Graphics2D g, Rectangle clip) {
		int n = model.getRowCount();
		if (n == 0)
			return;
		// Only rows and columns crossing the clip are visited; the upper ends are clamped to n - 1
		// because the clip may extend past the matrix.
		int r0 = Math.max(0, clip.y / cellSize), r1 = Math.min(n - 1, (clip.y + clip.height) / cellSize);
		int c0 = Math.max(0, clip.x / cellSize), c1 = Math.min(n - 1, (clip.x + clip.width) / cellSize);
		int side = n * cellSize;
		if (selected != null) {
			g.setColor(SHADE);
			// The selected row and column are shaded across the whole matrix first, so the grid
			// and cells draw over the shading.
			g.fillRect(0, selected.row * cellSize, side, cellSize);
			g.fillRect(selected.column * cellSize, 0, cellSize, side);
		}
		// the diagonal: an item against itself
		g.setColor(GRID);
		for (int i = Math.max(r0, c0); i <= Math.min(r1, c1); i++)
			g.fillRect(i * cellSize, i * cellSize, cellSize, cellSize);
		// Below 4 pixels the grid lines are left out; the loops run to r1 + 1 and c1 + 1 to draw
		// the closing edge of the last visible cells.
		if (cellSize >= 4) {
			for (int i = r0; i <= r1 + 1; i++)
				g.drawLine(0, i * cellSize, side, i * cellSize);
			for (int j = c0; j <= c1 + 1; j++)
				g.drawLine(j * cellSize, 0, j * cellSize, side);
		}
		for (int r = r0; r <= r1; r++) {
			for (int c = c0; c <= c1; c++) {
				Object value = model.getCell(r, c);
				// Null values are empty cells and are left as background.
				if (value != null)
					paintCell(g, value, r, c);
			}
		}
	}

	private void paintCell(Graphics2D g, Object value, int r, int c) {
		boolean isSelected = selected != null && selected.row == r && selected.column == c;
		Rectangle rect = getCellRect(r, c);
		// Without a renderer, the value's text is drawn directly, 2 pixels in from the left and 3
		// above the bottom.
		if (cellRenderer == null) {
			g.setColor(isSelected ? getSelectionForeground() : getForeground());
			g.setFont(getCellFont(false));
			g.drawString(String.valueOf(value), rect.x + 2, rect.y + rect.height - 3);
			return;
		}
		Component comp = cellRenderer.getCellComponent(this, value, isSelected);
		if (cellSize >= 8)
			rendererPane.paintComponent(g, comp, this, rect.x + 1, rect.y + 1, rect.width - 1, rect.height - 1, true);
		else {
			// too small for text: a dot in the colour of the text
			g.setColor(comp.getForeground());
			g.fillRect(rect.x, rect.y, rect.width, rect.height);
		}
		// The decoration is painted for every non-null cell, after the content, whatever the cell
		// size.
		cellRenderer.paintDecoration(this, value, isSelected, g, rect);
	}

	/** The whole matrix painted into an image (as large as its preferred size). */
	public BufferedImage createImage() {
		Dimension d = getPreferredSize();
		// An empty matrix still yields a 1 by 1 image, since BufferedImage refuses a zero size.
		BufferedImage image = new BufferedImage(Math.max(1, d.width), Math.max(1, d.height), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		try {
			Rectangle all = new Rectangle(0, 0, d.width, d.height);
			// Clipping to the whole matrix makes paintCells visit every cell, and selection
			// shading is included when a cell is selected.
			g.setClip(all);
			g.setColor(getBackground());
			g.fillRect(0, 0, d.width, d.height);
			paintCells(g, all);
		} finally {
			g.dispose();
		}
		return image;
	}

	@Override
	public String getToolTipText(MouseEvent e) {
		CellPosition cell = cellAt(e.getPoint());
		if (cell == null)
			return null;
		String row = textOf(model.getItem(cell.row));
		// A diagonal cell shows only its item; other cells show the row item, an arrow, the column
		// item and the value when there is one.
		if (cell.row == cell.column)
			return row;
		Object value = model.getCell(cell.row, cell.column);
		return row + " \u2192 " + textOf(model.getItem(cell.column)) + (value != null ? ": " + value : "");
	}

	// ------ Scrollable ------

	@Override
	public Dimension getPreferredScrollableViewportSize() {
		return getPreferredSize();
	}

	@Override
	public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
		return cellSize;
	}

	@Override
	public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
		int extent = orientation == SwingConstants.VERTICAL ? visibleRect.height : visibleRect.width;
		// A block scroll moves one cell less than the visible extent, so one cell of context stays
		// in view, but never less than a cell; for example, 300 visible at size 20 gives 280.
		return Math.max(cellSize, extent - cellSize);
	}

	@Override
	public boolean getScrollableTracksViewportWidth() {
		// Not tracking the viewport keeps the matrix at its preferred size and lets the scroll
		// pane scroll it.
		return false;
	}

	@Override
	public boolean getScrollableTracksViewportHeight() {
		return false;
	}
}
