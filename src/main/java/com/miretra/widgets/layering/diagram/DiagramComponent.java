/*
 * A Swing component that paints a grid's cells with a DiagramPainter, in the order a DiagramLayout
 * gives. The layout is cached together with the size it was made for. It is remade whenever the
 * component's size differs from that size, or after invalidate. When the component has no size
 * yet, the preferred size is used, which comes from a fresh measurement of the grid plus the outer
 * gap on both sides.
 */
package com.miretra.widgets.layering.diagram;

import com.miretra.foundation.layering.Cell;
import com.miretra.foundation.layering.Grid;
import com.miretra.widgets.layering.DiagramPainter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;

import javax.swing.JComponent;

/**
 * Shows a layering diagram laid out by {@link DiagramLayout} and drawn by a {@link DiagramPainter}.
 * The layout is made when the component is sized, so it can be laid out and printed off-screen.
 */
public class DiagramComponent extends JComponent {

	private final Grid diagram;

	private final Cell selected;

	private final DiagramPainter painter;

	private final boolean nested;

	private DiagramLayout layout = null;

	private Dimension layoutSize = null;

	/**
	 * @param diagram the grid shown
	 * @param selected the cell shown selected, or null
	 * @param font the font of the names, or null for the default one
	 * @param painter paints the cells, or null for a plain {@link DiagramPainter}
	 * @param nested whether expanded cells show their content
	 * @param background the background, or null for white
	 */
	public DiagramComponent(Grid diagram, Cell selected, Font font, DiagramPainter painter,
			boolean nested, Color background) {
		this.diagram = diagram;
		this.selected = selected;
		this.painter = painter != null ? painter : new DiagramPainter();
		this.nested = nested;
		setFont(font != null ? font : new Font(Font.SANS_SERIF, Font.PLAIN, 12));
		setBackground(background != null ? background : Color.WHITE);
		setOpaque(true);
	}

	public Grid getDiagram() {
		return diagram;
	}

	private DiagramLayout newLayout() {
		return new DiagramLayout(getFontMetrics(getFont()), painter::getLabel, nested);
	}

	@Override
	public Dimension getPreferredSize() {
		if (isPreferredSizeSet()) {
			return super.getPreferredSize();
		}
		Dimension d = newLayout().measure(diagram);
		// For a measured 200 by 100 grid this gives 212 by 112, a GAP of 6 on every side.
		return new Dimension(d.width + 2 * DiagramLayout.GAP, d.height + 2 * DiagramLayout.GAP);
	}

	/** The place of a cell in the diagram, or null when it is not shown. */
	public Rectangle getCellBounds(Cell cell) {
		Rectangle r = ensureLayout().getBounds(cell);
		// A copy, so callers cannot move the cell inside the cached layout.
		return r != null ? new Rectangle(r) : null;
	}

	/** The innermost cell shown at a point, or null. */
	public Cell getCellAt(int x, int y) {
		return ensureLayout().getCellAt(x, y);
	}

	@Override
	public void invalidate() {
		// Dropping the size key makes the next ensureLayout lay out again, since no size equals
		// null.
		layoutSize = null;
		super.invalidate();
	}

	private DiagramLayout ensureLayout() {
		Dimension size = getSize();
		if (size.width == 0 || size.height == 0) {
			size = getPreferredSize();
		}
		// A layout is made only when none exists or the size has changed, so repeated painting and
		// hit tests reuse it.
		if (layout == null || !size.equals(layoutSize)) {
			layout = newLayout();
			layout.layout(diagram, size.width);
			layoutSize = size;
		}
		return layout;
	}

	@Override
	protected void paintComponent(Graphics g) {
		DiagramLayout l = ensureLayout();
		// A copy of the graphics, disposed in the finally block, so the antialiasing hint and
		// colour do not leak into Swing's painting of other components.
		Graphics2D g2 = (Graphics2D) g.create();
		try {
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2.setColor(getBackground());
			g2.fillRect(0, 0, getWidth(), getHeight());
			g2.setFont(getFont());
			for (Cell c : l.getCells()) {
				painter.paintCell(g2, c, l.getBounds(c), l.showsContent(c), l.getHeaderHeight(),
						c == selected);
			}
		} finally {
			g2.dispose();
		}
	}
}
