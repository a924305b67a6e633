/*
 * Installs itself as a mouse listener on the matrix and, when given a handler, attaches that
 * handler to the matrix as well.
 */
package com.miretra.widgets.matrix;

import com.miretra.seaview.browser.common.BrowserMouseHandler;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Mouse handling of a matrix: a press selects the cell under the pointer (before any popup menu
 * shows, so the menu acts on that cell), and the handler shows its popup menus on the matrix.
 */
public class MatrixMouseAdapter extends MouseAdapter {

	private final MatrixView matrix;

	public MatrixMouseAdapter(BrowserMouseHandler handler, MatrixView matrix) {
		this.matrix = matrix;
		matrix.addMouseListener(this);
		if (handler != null)
			handler.attachTo(matrix);
	}

	@Override
	public void mousePressed(MouseEvent e) {
		CellPosition cell = matrix.cellAt(e.getPoint());
		// Pressing the already selected cell does nothing, so it causes no property change, scroll
		// or repaint.
		if (cell != null && !cell.equals(matrix.getSelectedCell()))
			matrix.setSelectedCell(cell);
	}
}
