/*
 * Keeps one Piccolo node per laid-out cell under a single parent node in the canvas layer, and
 * rebuilds them all each time updateLayout runs. The DiagramLayout made there answers hit tests
 * and cell bounds until the next layout, and each node paints by handing its cell, rectangle and
 * the layout's header height to the painter. Subclasses supply cell labels and selection marks by
 * overriding labelOf and isCellSelected.
 */
package com.miretra.widgets.layering.view;

import com.miretra.foundation.layering.Cell;
import com.miretra.foundation.layering.Grid;
import com.miretra.widgets.canvas.overlay.CanvasResizeListener;
import com.miretra.widgets.layering.LayeringOptions;
import com.miretra.widgets.layering.LayeringPainter;
import com.miretra.widgets.layering.diagram.DiagramLayout;

import edu.umd.cs.piccolo.PCanvas;
import edu.umd.cs.piccolo.PNode;
import edu.umd.cs.piccolo.util.PPaintContext;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.util.Iterator;

/**
 * A zoomable canvas showing a layering model: one node per cell, placed by {@link DiagramLayout}
 * and drawn by the painter of the view's options. It tells its panel when cells of the model are
 * hidden (by filters).
 */
public class LayeringCanvas extends PCanvas {

	/** How the canvas behaves in its panel. */
	public static class Config {
		public CanvasResizeListener.Policy resizePolicy = CanvasResizeListener.Policy.KEEP_VIEW;
	}

	public final Config config = new Config();

	private Grid model;

	private final LayeringOptions options;

	private final LayeringPainter painter;

	/** Holds the cell nodes. */
	private final PNode diagramNode = new PNode();

	private LayeringPanel panel;

	private DiagramLayout layout;

	public LayeringCanvas(Grid model, LayeringOptions options) {
		this.model = model;
		this.options = options;
		this.painter = options.createPainter();
		// With fit to window the canvas fits its content when resized instead of keeping its view.
		if (options.isFitToWindow()) {
			config.resizePolicy = CanvasResizeListener.Policy.FIT_CONTENT;
		}
		setBackground(Color.WHITE);
		// A default font is set when none is inherited, since the layout measures labels with it.
		if (getFont() == null) {
			setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 12));
		}
		// The parent node is added once; updateLayout only replaces its children.
		getLayer().addChild(diagramNode);
		updateLayout();
	}

	public Grid getModel() {
		return model;
	}

	/** Shows another model (null for none), laid out afresh. */
	protected void setModel(Grid model) {
		this.model = model;
		updateLayout();
	}

	/** The text a cell is laid out to hold: its name, when the options show labels. */
	protected String labelOf(Cell c) {
		return options.isShowLabels() ? c.getDisplayName() : "";
	}

	/** Whether the cell is drawn as selected; none is here. */
	protected boolean isCellSelected(Cell cell) {
		return false;
	}

	/**
	 * The innermost cell shown at the point of the canvas, or null when the point lies on no cell.
	 */
	public Cell getCellAt(java.awt.geom.Point2D point) {
		// Before any model or layout there is nothing to hit.
		if (model == null || layout == null) {
			return null;
		}
		// The point is cloned, so the caller's point is unchanged, then mapped from canvas to
		// diagram coordinates and truncated to whole units for the layout.
		java.awt.geom.Point2D p = getCamera().localToView((java.awt.geom.Point2D) point.clone());
		return layout.getCellAt((int) p.getX(), (int) p.getY());
	}

	/** The bounds of the cell in the diagram, or null when it is not shown. */
	public Rectangle getCellBounds(Cell cell) {
		// Null when there is no layout or the cell has no node, even if the layout knows the cell.
		return layout == null || getCellNode(cell) == null ? null : layout.getBounds(cell);
	}

	public LayeringOptions getOptions() {
		return options;
	}

	public void setPanel(LayeringPanel panel) {
		this.panel = panel;
	}

	/** The node showing a cell, or null when the cell is not shown. */
	public PNode getCellNode(Cell cell) {
		// A linear search over the nodes, comparing cells by identity.
		for (Iterator it = diagramNode.getChildrenIterator(); it.hasNext();) {
			CellNode n = (CellNode) it.next();
			if (n.cell == cell) {
				return n;
			}
		}
		return null;
	}

	/**
	 * Lays the model out again and rebuilds the cell nodes; tells the panel's notice whether cells
	 * of the model are hidden.
	 */
	public void updateLayout() {
		// Old nodes go first, so a null model leaves the canvas empty.
		diagramNode.removeAllChildren();
		if (model == null) {
			return;
		}
		// A new layout is made each time with the current font's metrics and label text.
		layout = new DiagramLayout(getFontMetrics(getFont()), c -> labelOf(c), true);
		Dimension size = layout.layout(model, 0);
		for (Cell c : layout.getCells()) {
			diagramNode.addChild(new CellNode(c, layout.getBounds(c), layout.showsContent(c)));
		}
		// The parent node spans the whole laid-out size, so its full bounds include empty margins.
		diagramNode.setBounds(0, 0, size.width, size.height);
		// The notice is updated only when the panel has been set and has a notice.
		if (panel != null && panel.hiddenNotice != null) {
			panel.hiddenNotice.setNoticeShown(hasHiddenCells());
		}
		repaint();
	}

	private boolean hasHiddenCells() {
		// Called only with a model, since updateLayout returns earlier without one.
		for (Object o : model.getCells(true)) {
			if (((Cell) o).isHidden()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Fits the view to the canvas again when the canvas fits its content to its size.
	 */
	public void updateBounds() {
		if (config.resizePolicy == CanvasResizeListener.Policy.FIT_CONTENT) {
			CanvasResizeListener.fit(this);
		}
	}

	/** The node of a cell, drawn by the painter in the cell's place. */
	private class CellNode extends PNode {

		final Cell cell;

		private final Rectangle rect;

		private final boolean container;

		CellNode(Cell cell, Rectangle rect, boolean container) {
			this.cell = cell;
			this.rect = rect;
			this.container = container;
			// The node is placed at the cell's laid-out rectangle, which the painter also gets.
			setBounds(rect.x, rect.y, rect.width, rect.height);
		}

		@Override
		protected void paint(PPaintContext context) {
			// The canvas font is set on each paint, so cells are drawn with the font they were
			// measured with.
			context.getGraphics().setFont(LayeringCanvas.this.getFont());
			painter.paintCell(context.getGraphics(), cell, rect, container, layout.getHeaderHeight(),
					isCellSelected(cell));
		}
	}
}
