/*
 * Paints one axis of a MatrixView. For rows it draws a strip of right-aligned item numbers and a
 * label per item; for columns it draws numbers only. All positions come from the matrix's cell
 * size, so header and matrix stay aligned as long as the matrix revalidates and repaints the
 * headers when it changes. One JLabel is reconfigured for each item and stamped through a
 * CellRendererPane. When active, a press selects the item's diagonal cell, and the matrix then
 * repaints the header's highlight.
 */
package com.miretra.widgets.matrix;

import com.miretra.widgets.LabelRenderer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.CellRendererPane;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.ToolTipManager;

/**
 * A header of a {@link MatrixView}: beside the rows, each item's number and label (drawn by the
 * header's renderer); above the columns, each item's number. An active header selects the item
 * (its diagonal cell) that is clicked.
 */
public class MatrixHeader extends JComponent {

	public static final int ROWS = 0;

	public static final int COLUMNS = 1;

	private final MatrixView matrix;

	private final int axis;

	private LabelRenderer renderer;

	private boolean active;

	/**
	 * Shared by every item; labelFor resets it each time so no setting leaks over from the
	 * previous item.
	 */
	private final JLabel label = new JLabel();

	/**
	 * Added as a child so labels can be stamped without joining the component tree.
	 */
	private final CellRendererPane pane = new CellRendererPane();

	MatrixHeader(MatrixView matrix, int axis) {
		this.matrix = matrix;
		this.axis = axis;
		setOpaque(true);
		setBackground(new Color(245, 245, 245));
		add(pane);
		ToolTipManager.sharedInstance().registerComponent(this);
		addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				int i = indexAt(e.getX(), e.getY());
				if (active && i >= 0)
					MatrixHeader.this.matrix.setSelectedCell(new CellPosition(i, i));
			}
		});
	}

	public void setRenderer(LabelRenderer renderer) {
		this.renderer = renderer;
		revalidate();
		repaint();
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isActive() {
		return active;
	}

	/** The item index at the point, or -1. */
	public int indexAt(int x, int y) {
		// For example, with cell size 20, y = 45 on the row header gives item 2; an index past the
		// last item gives -1.
		int i = (axis == ROWS ? y : x) / matrix.getCellSize();
		return i >= 0 && i < matrix.getModel().getRowCount() ? i : -1;
	}

	private String number(int i) {
		return String.valueOf(i + 1);
	}

	/** The label for item i, set up by the renderer. */
	private JLabel labelFor(int i, boolean selected) {
		Object item = matrix.getModel().getItem(i);
		label.setIcon(null);
		label.setOpaque(false);
		label.setFont(matrix.getCellFont(false));
		label.setForeground(Color.BLACK);
		if (renderer != null)
			renderer.render(label, item, selected);
		else
			label.setText(String.valueOf(item));
		// Keeps whatever style the renderer chose but resets the size to the cell font's, so
		// labels scale with the cells.
		label.setFont(label.getFont().deriveFont(matrix.getCellFont(false).getSize2D()));
		return label;
	}

	@Override
	public Dimension getPreferredSize() {
		int n = matrix.getModel().getRowCount();
		int length = n * matrix.getCellSize();
		FontMetrics fm = getFontMetrics(matrix.getCellFont(false));
		// The number strip is as wide as the largest number, n, plus padding; for example, 120
		// items reserve the width of "120" plus 6.
		int numbers = fm.stringWidth(number(n)) + 6;
		if (axis == COLUMNS)
			return new Dimension(length, fm.getHeight() + 4);
		int width = 0;
		// Below 8 pixels no labels are painted, so none are measured; the total width is capped at
		// 400.
		if (matrix.getCellSize() >= 8)
			for (int i = 0; i < n; i++)
				width = Math.max(width, labelFor(i, false).getPreferredSize().width);
		return new Dimension(Math.min(400, width + numbers + 4), length);
	}

	@Override
	protected void paintComponent(Graphics g) {
		Rectangle clip = g.getClipBounds() != null ? g.getClipBounds() : new Rectangle(getSize());
		g.setColor(getBackground());
		g.fillRect(clip.x, clip.y, clip.width, clip.height);
		int n = matrix.getModel().getRowCount();
		int size = matrix.getCellSize();
		if (n == 0)
			return;
		g.setFont(matrix.getCellFont(false));
		FontMetrics fm = g.getFontMetrics();
		int numbers = fm.stringWidth(number(n)) + 6;
		CellPosition sel = matrix.getSelectedCell();
		// Only items crossing the clip are drawn; last is clamped to n - 1 because the clip may
		// reach past the last item.
		int first = Math.max(0, (axis == ROWS ? clip.y : clip.x) / size);
		int last = Math.min(n - 1, (axis == ROWS ? clip.y + clip.height : clip.x + clip.width) / size);
		for (int i = first; i <= last; i++) {
			boolean selected = sel != null && (axis == ROWS ? sel.row : sel.column) == i;
			Rectangle r = axis == ROWS ? new Rectangle(0, i * size, getWidth(), size) : new Rectangle(i * size, 0, size, getHeight());
			if (selected) {
				g.setColor(matrix.getSelectionBackground());
				g.fillRect(r.x, r.y, r.width, r.height);
			}
			g.setColor(Color.LIGHT_GRAY);
			g.drawRect(r.x, r.y, r.width, r.height);
			if (size < 8)
				continue;
			g.setColor(Color.DARK_GRAY);
			String num = number(i);
			if (axis == COLUMNS) {
				// A column number wider than its cell is left out rather than overlap its
				// neighbours.
				if (fm.stringWidth(num) <= size)
					g.drawString(num, r.x + (size - fm.stringWidth(num)) / 2, r.y + r.height - fm.getDescent() - 2);
			} else {
				// The number ends 3 pixels before the strip's edge and is centred vertically; the
				// label fills the rest of the row.
				g.drawString(num, r.x + numbers - 3 - fm.stringWidth(num), r.y + (size + fm.getAscent() - fm.getDescent()) / 2);
				pane.paintComponent(g, labelFor(i, selected), this, r.x + numbers, r.y, r.width - numbers, size, true);
			}
		}
	}

	@Override
	public String getToolTipText(MouseEvent e) {
		int i = indexAt(e.getX(), e.getY());
		return i < 0 ? null : number(i) + " " + matrix.textOf(matrix.getModel().getItem(i));
	}
}
