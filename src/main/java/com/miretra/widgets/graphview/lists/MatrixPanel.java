/*
 * Puts the controller's matrix view in a scroll pane, with the matrix's two header components as
 * row and column headers. It refits the matrix whenever the viewport is resized while auto fit is
 * on. The matrix is the one the controller owns, so changes the controller makes show here without
 * further wiring.
 */
package com.miretra.widgets.graphview.lists;

import com.miretra.widgets.LabelRenderer;
import com.miretra.widgets.matrix.MatrixHeader;
import com.miretra.widgets.matrix.MatrixView;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The matrix of a {@link MatrixController} in a scroll pane, its row header on the left and its
 * column header above. While auto fit is on, the cells are resized with the window.
 */
public class MatrixPanel extends JPanel {

	public final MatrixController controllerView;

	public final MatrixView matrix;

	private final JScrollPane scrollPane;

	public MatrixPanel(MatrixController controller) {
		super(new BorderLayout());
		this.controllerView = controller;
		this.matrix = controller.getMatrix();
		scrollPane = new JScrollPane(matrix);
		scrollPane.getViewport().setBackground(Color.WHITE);
		// The headers are indexed by MatrixHeader.ROWS and COLUMNS. In the scroll pane's header
		// slots they scroll with the matrix along one axis and stay fixed on the other.
		MatrixHeader[] headers = matrix.getHeaders();
		scrollPane.setRowHeaderView(headers[MatrixHeader.ROWS]);
		scrollPane.setColumnHeaderView(headers[MatrixHeader.COLUMNS]);
		// Listens on the viewport rather than the panel, so the fit uses the space that is left
		// after the headers and scroll bars.
		scrollPane.getViewport().addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent e) {
				if (matrix.isAutoFit())
					matrix.fit();
			}
		});
		add(scrollPane, BorderLayout.CENTER);
	}

	/** The renderer of the items' text in the tool tips of the matrix and its headers. */
	public void setHeaderRenderer(LabelRenderer renderer) {
		matrix.setTextRenderer(renderer);
	}

	public JScrollPane getScrollPane() {
		return scrollPane;
	}
}
